package com.aliyun.migration.workflow.migration.dw.merge.diff.common;

import java.util.Arrays;

/**
 * Kinds of the differences between two packages. Descriptions are written to the merge workbook and read back from it,
 * so each is unique within its enum.
 */
public class PackageDiffConstant {

    /**
     * Constant names must match the middle part of the DiffType names, and the labels form the
     * middle of each DiffType description.
     */
    public enum ElementType {
        WORKFLOW("工作流"), NODE("节点"), RELATION("血缘关系");

        private final String label;

        ElementType(String label) {
            this.label = label;
        }
    }

    /**
     * Constant names must match the tail of the DiffType names. PROPERTY_UPDATE keeps its
     * underscore because the tail is everything after the second one.
     */
    public enum OperationType {
        CREATE("新增"), DELETE("删除"), PROPERTY_UPDATE("属性修改");

        private final String label;

        OperationType(String label) {
            this.label = label;
        }
    }

    /**
     * The side a change was made on: the source scheduler, the conversion result, or DataWorks.
     */
    public enum SourceOrTarget {
        /**
         * Constant names must equal the first part of each DiffType name, which
         * DiffType.getSourceOrTarget parses.
         */
        SOURCE("源端"), CONVERT("转换结果"), TARGET("目标端");

        private final String label;

        SourceOrTarget(String label) {
            this.label = label;
        }

        /**
         * @throws IllegalArgumentException for a name no side has
         */
        public static SourceOrTarget getSourceOrTarget(String name) {
            // Trims and upper-cases first, so " target" and "Target" both give TARGET; a null name
            // throws NullPointerException.
            return valueOf(name.trim().toUpperCase());
        }
    }

    /**
     * Every name is SIDE_ELEMENT_OPERATION, split at the first two underscores, so side and
     * element names must not contain one. RELATION has no PROPERTY_UPDATE.
     */
    public enum DiffType {
        SOURCE_WORKFLOW_CREATE, SOURCE_WORKFLOW_DELETE, SOURCE_WORKFLOW_PROPERTY_UPDATE,
        SOURCE_NODE_CREATE, SOURCE_NODE_DELETE, SOURCE_NODE_PROPERTY_UPDATE,
        SOURCE_RELATION_CREATE, SOURCE_RELATION_DELETE,
        CONVERT_WORKFLOW_CREATE, CONVERT_WORKFLOW_DELETE, CONVERT_WORKFLOW_PROPERTY_UPDATE,
        CONVERT_NODE_CREATE, CONVERT_NODE_DELETE, CONVERT_NODE_PROPERTY_UPDATE,
        CONVERT_RELATION_CREATE, CONVERT_RELATION_DELETE,
        TARGET_WORKFLOW_CREATE, TARGET_WORKFLOW_DELETE, TARGET_WORKFLOW_PROPERTY_UPDATE,
        TARGET_NODE_CREATE, TARGET_NODE_DELETE, TARGET_NODE_PROPERTY_UPDATE,
        TARGET_RELATION_CREATE, TARGET_RELATION_DELETE;

        /**
         * the parts of the name: side, element, operation
         */
        public SourceOrTarget getSourceOrTarget() {
            return SourceOrTarget.valueOf(name().substring(0, name().indexOf('_')));
        }

        public ElementType getElementType() {
            // For CONVERT_NODE_PROPERTY_UPDATE, rest is "NODE_PROPERTY_UPDATE", giving NODE here
            // and PROPERTY_UPDATE in getOperationType.
            String rest = name().substring(name().indexOf('_') + 1);
            return ElementType.valueOf(rest.substring(0, rest.indexOf('_')));
        }

        public OperationType getOperationType() {
            String rest = name().substring(name().indexOf('_') + 1);
            return OperationType.valueOf(rest.substring(rest.indexOf('_') + 1));
        }

        /**
         * e.g. "转换结果节点属性修改"
         */
        public String getDescription() {
            return getSourceOrTarget().label + getElementType().label + getOperationType().label;
        }

        public static DiffType getDiffType(ElementType elementType, OperationType operationType, SourceOrTarget sourceOrTarget) {
            // Throws IllegalArgumentException for a combination with no constant, such as RELATION
            // with PROPERTY_UPDATE.
            return valueOf(sourceOrTarget.name() + "_" + elementType.name() + "_" + operationType.name());
        }

        /**
         * The type whose description is given; throws IllegalArgumentException for text no type has.
         */
        public static DiffType getDiffType(String description) {
            // Compares exactly, without trimming, and rebuilds each description on every call; the
            // first match in declaration order wins.
            return Arrays.stream(values()).filter(type -> type.getDescription().equals(description)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown diff type: " + description));
        }
    }

    /**
     * Workflow properties compared; the description is the property path kept in a diff.
     */
    public enum WorkflowPropertyType {
        /**
         * Cron reads only the first trigger.
         */
        Owner("owner"), Description("description"), ParamMap("paramMap"), Cron("triggers[0].cron"),
        InstanceMode("customProperties.instance.mode");

        private final String description;

        WorkflowPropertyType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * The type named by its description or its name, ignoring case; throws IllegalArgumentException otherwise.
         */
        public static WorkflowPropertyType getWorkflowPropertyType(String key) {
            // Both "triggers[0].cron" and "cron" give Cron. A null key matches nothing and throws.
            return Arrays.stream(values()).filter(type -> type.description.equalsIgnoreCase(key) || type.name().equalsIgnoreCase(key))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("unknown workflow property: " + key));
        }
    }

    /**
     * Node properties compared; the description is the property path kept in a diff.
     */
    public enum WorkflowNodePropertyType {
        Script("script"), Owner("owner"), Description("description"), ParamMap("paramMap"), Cron("trigger.cron"),
        InstanceMode("instanceMode"), State("state"), RerunMode("rerunMode"),
        ResourceGroupIdentifier("runtimeResource.resource.group.identifier"),
        WorkflowCu("runtimeResource.workflow.schedule.cu"), Image("runtimeResource.resource.group.image.id"),
        DiResourceGroupIdentifier("runtimeResource.di.resource.group.identifier"), DiWorkflowCu("runtimeResource.workflow.di.cu");

        private final String description;

        WorkflowNodePropertyType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * The type named by its description or its name, ignoring case; throws IllegalArgumentException otherwise.
         */
        public static WorkflowNodePropertyType getWorkflowNodePropertyType(String key) {
            // Both "trigger.cron" and "CRON" give Cron. A null key matches nothing and throws.
            return Arrays.stream(values()).filter(type -> type.description.equalsIgnoreCase(key) || type.name().equalsIgnoreCase(key))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("unknown node property: " + key));
        }
    }

    public enum DiffConflictType {
        SAME_WORKFLOW_PROPERTY_UPDATE("同一工作流属性双端修改"), SAME_NODE_PROPERTY_UPDATE("同一节点属性双端修改");

        private final String description;

        DiffConflictType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Matches exactly, without trimming; a null description matches nothing and throws.
         */
        public static DiffConflictType getDiffConflictType(String description) {
            return Arrays.stream(values()).filter(type -> type.description.equals(description)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown conflict type: " + description));
        }
    }
}
