/*
 * Pairs a source and a target diff element with their conflict type; the builder defaults choseSrc
 * to true.
 */
package com.aliyun.migration.workflow.migration.dw.merge.diff.common;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@Builder
public class DiffConflictPair {
    private DiffElement srcDiffElement;
    private DiffElement targetDiffElement;
    private PackageDiffConstant.DiffConflictType diffConflictType;
    @Builder.Default
    private Boolean choseSrc = true;
}
