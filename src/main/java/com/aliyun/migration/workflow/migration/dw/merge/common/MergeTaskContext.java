/*
 * Holds the shared state of a merge run between two versions of a workflow project package, t-1
 * and t. It stores the paths and loaded package objects for the reader, convert and write stages
 * and for the DataWorks copy, along with the diff element lists, the conflict pairs and the merge
 * settings. Lombok generates a builder, getters and setters for every field. The nested MergeMode
 * enum turns a text setting into a mode.
 */
package com.aliyun.migration.workflow.migration.dw.merge.common;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.config.BwmSaasConfiguration;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffConflictPair;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffElement;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * Lombok's builder leaves any field it is not given as null, including stage and the rule maps.
 * Because the builder also produces an all-args constructor, there is no no-arg constructor, so
 * instances come from builder().
 */
@Builder
@Getter
@Setter
public class MergeTaskContext {

    /**
     * 同步展开已完成的t-1工程包路径
     */
    private String readerOutputT1Path;

    /**
     * 自定义展开已完成的t工程包路径
     */
    private String readerOutputTPath;

    /**
     * 转化已完成的t-1工程包基础schema文件路径
     */
    private String convertOutputT1Path;

    /**
     * 转化已完成的t-1工程包扩展schema文件路径，主要包含文件夹/组关系
     */
    private String convertOutputT1ExtendedScriptPath;

    /**
     * 转化已完成的t工程包基础schema文件路径
     */
    private String convertOutputTPath;

    /**
     * 转化已完成的t工程包扩展schema文件路径，主要包含文件夹/组关系
     */
    private String convertOutputTExtendedScriptPath;


    /**
     * 写回DW已完成工程包T-1路径
     */
    private String writeOutputT1Path;

    /**
     * 从DW同步的已完成工程包T路径
     */
    private String targetOutputTPath;

    /**
     * 从同步展开工程包t-1路径读取的WorkflowProjectPackage对象
     */
    private WorkflowProjectPackage readT1Pkg;

    /**
     * 从自定义展开工程包t路径读取的WorkflowProjectPackage对象
     */
    private WorkflowProjectPackage readTPkg;

    /**
     * 从转化工程包t-1路径读取的WorkflowProjectPackage对象
     */
    private WorkflowProjectPackage convertT1Pkg;

    /**
     * 从转化工程包t路径读取的WorkflowProjectPackage对象
     */
    private WorkflowProjectPackage convertTPkg;

    /**
     * 从DW同步的已完成工程包T路径读取的WorkflowProjectPackage对象
     */
    private WorkflowProjectPackage writeT1Pkg;

    /**
     * 从DW同步已完成工程包t路径读取的WorkflowProjectPackage对象
     */
    private WorkflowProjectPackage dataworksTPkg;

    /**
     * 差异结果xls文件路径
     */
    private String resultXlsFilePath;

    /**
     * 差异结果package输出路径
     */
    private String resultPackagePath;

    /**
     * 冲突结果合并到src的package
     */
    private WorkflowProjectPackage resultPkg;

    /**
     * src差异包列表
     */
    private List<DiffElement> srcDiffElementList;

    /**
     * convert差异包列表
     */
    private List<DiffElement> cvtDiffElementList;

    /**
     * target差异包列表
     */
    private List<DiffElement> tgtDiffElementList;

    /**
     * 差异冲突对列表
     */
    private List<DiffConflictPair> diffConflictPairs;

    /**
     * 执行阶段
     * <p>
     * 0：生成src比较的差异包
     * <p>
     * 1: 生成tgt比较的差异包
     * <p>
     * 2：生成冲突导出xls文件
     * <p>
     */
    private Integer stage;

    /**
     * 合并模式, 规则：
     *  开启mergeMode，mergeRules/mergeWorkflowPropertyRules/mergeNodePropertyRules这三个字段必须全部赋值
     *  开启customMap，mergeWorkflowPropertyRules/mergeNodePropertyRules这两个字段必须赋值
     */
    private MergeMode mergeMode;

    /**
     * 自动合并模式匹配关键字
     */
    private String mergeRules;

    /**
     * 自定义匹配规则map
     * 若自定义按照节点和属性类型进行规则匹配，此配置为workflow级别自定义映射
     */
    private Map<PackageDiffConstant.WorkflowPropertyType, PackageDiffConstant.SourceOrTarget> mergeWorkflowPropertyRules;

    /**
     * 若自定义按照节点和属性类型进行规则匹配，此配置为node级别自定义映射
     */
    private Map<PackageDiffConstant.WorkflowNodePropertyType, PackageDiffConstant.SourceOrTarget> mergeNodePropertyRules;

    /**
     * dataworks 项目配置
     */
    private BwmSaasConfiguration bwmSaasConfiguration;

    /**
     * getMergeMode matches input text against these constant names, so renaming a constant changes
     * which strings are accepted.
     */
    public enum MergeMode {
        /**
         * 源覆盖目标模式
         */
        SOURCE_OVERWRITE,
        /**
         * 源优先模式
         */
        SOURCE_PRIORITY,

        /**
         * 目标优先模式
         */
        TARGET_PRIORITY,

        /**
         * 输入规则模式
         */
        RULES,

        /**
         * 自定义模式
         */
        CUSTOM;

        /**
         * Resolves the mode case-insensitively instead of through valueOf, so "target_priority"
         * and "Target_Priority" both give TARGET_PRIORITY. Surrounding spaces are not trimmed, so
         * " rules" does not match.
         */
        public static MergeMode getMergeMode(String mergeMode) {
            for (MergeMode mode: MergeMode.values()) {
                // equalsIgnoreCase returns false for a null argument, so null input falls through
                // the loop without throwing.
                if (mode.name().equalsIgnoreCase(mergeMode)) {
                    return mode;
                }
            }
            // Unknown or null text yields null rather than an exception, so callers must check the
            // result before using it.
            return null;
        }
    }

}
