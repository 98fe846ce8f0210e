package com.ixvono.migration.transform.dw.converter.dsv3.module;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Converter;
import com.aliyun.migration.workflow.migration.common.DataworksMxConverter;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migrationx.common.context.TransformerContext;
import com.aliyun.migrationx.common.metrics.enums.CollectorType;
import com.ixvono.migration.transform.dw.converter.dsv3.convert.Dolphin3ConvertFactory;

import java.io.IOException;

/**
 * Converts DolphinScheduler 3.x packages into DataWorks nodes: the transformer hands each task back as it was
 * exported, and the factory converts it by its task type.
 */
public class DolphinV3DwConverter extends DataworksMxConverter {

    @Override
    public AbstractConvertFactory getConvertFactory() {
        return new Dolphin3ConvertFactory();
    }

    @Override
    public Converter init(TaskContext taskContext) throws IOException {
        // The parent is initialised first, so the DolphinScheduler transformer context is set only
        // if super.init returns without throwing.
        super.init(taskContext);
        TransformerContext.init(CollectorType.DolphinScheduler);
        return this;
    }

    @Override
    public void close() {
        super.close();
        // Runs after super.close, so the transformer context is left in place if the parent close
        // throws.
        TransformerContext.clear();
    }
}
