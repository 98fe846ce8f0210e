/*
 * Builds a SelectDB writer step from the first entry of a Seatunnel ClickHouse "sink" array. It
 * copies the table, writes all columns, and turns the save mode into pre-SQL statements. The
 * target datasource name comes from the mapping, not from the script. The reader side returns
 * null.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStepParameter;
import com.aliyun.migration.workflow.migration.common.transform.di.module.DiStepTypeHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Clickhouse2SelectdbConverter implements DiStepTypeHandler {

    private static final Logger log = LoggerFactory.getLogger(Clickhouse2SelectdbConverter.class);
    @Override
    public DiScriptStep convertToDwSourceStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        return null;
    }

    @Override
    public DiScriptStep convertToDwDestStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        // Narrows jobParams to the first sink entry; all later lookups read keys from that entry
        // only.
        jobParams = jobParams.getJSONArray("sink").getJSONObject(0);
        DiScriptStep destStep = new DiScriptStep();

        destStep.setName("Writer");
        destStep.setStepType("selectdb");
        destStep.setCategory("writer");

        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(config.getTgtName());
        stepParameter.setTable(jobParams.getString("table"));
        // "*" selects every column, because the sink config gives no column list.
        stepParameter.setColumn(List.of("*"));
        // The list must exist before the save-mode branches below, since they add to it through
        // getPreSql().
        stepParameter.setPreSql(new ArrayList<>());

        // DROP_DATA becomes a truncate of the target table, e.g. table "db.t" gives "truncate
        // table db.t;". Mode names are matched case-sensitively. Any other mode, or no mode,
        // leaves the pre-SQL list empty.
        if (jobParams.containsKey("data_save_mode") && jobParams.getString("data_save_mode").equals("DROP_DATA")) {
            if (stepParameter.getTable() != null) {
                stepParameter.getPreSql().add("truncate table " + stepParameter.getTable() + ";");
            } else {
                log.warn("jdbc数据源选择了DropData模式，但解析不到表名，无法构造truncate语句");
            }
        } else if (jobParams.containsKey("data_save_mode") && jobParams.getString("data_save_mode").equals("CUSTOM_PROCESSING")) {
            if (jobParams.containsKey("custom_sql")) {
                // The custom SQL is copied as-is, with no parsing or added semicolon.
                stepParameter.getPreSql().add(jobParams.getString("custom_sql"));
            } else {
                log.warn("jdbc数据源选择了CustomProcessing模式，但自定义sql缺失，无法构造自定义sql");
            }
        }

        if (jobParams.containsKey("bulk_size")) {
            // The Seatunnel "bulk_size" becomes the writer's maximum rows per batch; without it
            // the value stays unset.
            stepParameter.setMaxBatchRows(jobParams.getInteger("bulk_size"));
        }
        destStep.setParameter(stepParameter);
        return destStep;
    }
}
