package com.aliyun.migration.workflow.migration.common.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

/**
 * Converts one element of a package (project, workflow, node list, file, function) into its DataWorks form.
 */
public abstract class AbstractConvert<T> {
    public static final String TARGET_ENGINE_TYPE = "workflow.converter.target.engine.type";
    public static final String TARGET_ENGINE_DATASOURCE_NAME = "workflow.converter.target.engine.datasource.name";

    protected TaskContext taskContext;

    public AbstractConvert(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * Returns the converted element; a node list may come back longer, shorter or empty.
     */
    public abstract T convert(T t);

    /**
     * the target engine the converter settings name: EMR, MaxCompute (the default) or CDH
     */
    public String getTargetEngineTypeStr(TaskContext taskContext) {
        // Read from the "self" settings; a missing value gives "MaxCompute", and any other value
        // is turned into a string.
        Object type = BwmConfiguration.from(taskContext.getBwmConfiguration()).getMap("self").get(TARGET_ENGINE_TYPE);
        return type == null ? "MaxCompute" : String.valueOf(type);
    }

    /**
     * the name of the target engine's data source in DataWorks
     */
    public String getTargetEngineNameStr(TaskContext taskContext) {
        Object name = BwmConfiguration.from(taskContext.getBwmConfiguration()).getMap("self").get(TARGET_ENGINE_DATASOURCE_NAME);
        // Null when the setting is missing.
        return name == null ? null : String.valueOf(name);
    }
}
