/*
 * Stand-in for the DolphinScheduler 3.x model of the maker's domain library (a separate library, not to be had here):
 * a group of dependence items.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.model;

import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.DependentRelation;
import lombok.Data;

@Data
public class DependentTaskModel {
    private List<DependentItem> dependItemList;
    private DependentRelation relation;
}
