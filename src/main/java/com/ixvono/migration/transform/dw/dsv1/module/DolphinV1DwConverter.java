package com.ixvono.migration.transform.dw.dsv1.module;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Converter;
import com.aliyun.migration.workflow.migration.common.DataworksMxConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migrationx.common.context.TransformerContext;
import com.aliyun.migrationx.common.metrics.enums.CollectorType;
import com.ixvono.migration.transform.dw.dsv1.convert.DolphinV1ConvertFactory;

import java.io.IOException;

/**
 * Converts DolphinScheduler 1.x packages into DataWorks nodes: the transformer hands each task back as it was
 * exported, and the factory converts it by its task type.
 */
public class DolphinV1DwConverter extends DataworksMxConverter {

    @Override
    public AbstractConvertFactory getConvertFactory() {
        return new DolphinV1ConvertFactory();
    }

    @Override
    public Converter init(TaskContext taskContext) throws IOException {
        super.init(taskContext);
        TransformerContext.init(CollectorType.DolphinScheduler);
        return this;
    }

    @Override
    public void close() {
        super.close();
        TransformerContext.clear();
    }
}
