/*
 * Builds an ODPS reader step from the first entry of a Seatunnel Hive "source" array. Datasource
 * and table names are switched from the source mapping name to the target one. The writer side
 * returns null.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStepParameter;
import com.aliyun.migration.workflow.migration.common.transform.di.module.DiStepTypeHandler;

public class Hive2McConverter implements DiStepTypeHandler {
    @Override
    public DiScriptStep convertToDwSourceStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {

        // Only the first source entry is read.
        jobParams = jobParams.getJSONArray("source").getJSONObject(0);

        DiScriptStep sourceStep = new DiScriptStep();

        sourceStep.setName("Reader");
        sourceStep.setStepType("odps");
        sourceStep.setCategory("reader");

        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(config.getTgtName());
        // Replaces the first occurrence of the source name with the target name, e.g. src
        // "hive_ds", tgt "mc_proj", table "hive_ds.orders" gives "mc_proj.orders". replaceFirst
        // treats the source name as a regular expression. A missing "table_name" throws
        // NullPointerException here.
        stepParameter.setTable(jobParams.getString("table_name")
                .replaceFirst(config.getSrcName(), config.getTgtName()));

        // Partitions and columns are copied only when present; otherwise they stay unset on the
        // step.
        if (jobParams.containsKey("read_partitions")) {
            stepParameter.setPartition(jobParams.getJSONArray("read_partitions")
                    .toJavaList(String.class));
        }

        if (jobParams.containsKey("read_columns")) {
            stepParameter.setColumn(jobParams.getJSONArray("read_columns")
                    .toJavaList(String.class));
        }

        sourceStep.setParameter(stepParameter);

        return sourceStep;
    }

    @Override
    public DiScriptStep convertToDwDestStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        return null;
    }
}
