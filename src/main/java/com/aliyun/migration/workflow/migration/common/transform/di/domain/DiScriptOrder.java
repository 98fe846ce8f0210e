/*
 * Bean for a script's order section, holding its list of hop entries.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DiScriptOrder {
    private List<DiScriptOrderHops> hops;
}
