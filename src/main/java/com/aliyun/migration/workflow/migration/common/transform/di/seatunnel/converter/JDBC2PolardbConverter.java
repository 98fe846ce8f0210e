/*
 * Builds a PolarDB insert-mode writer step from the first entry of a Seatunnel JDBC "sink" array.
 * It resolves the table and columns from the explicit "table" key or an INSERT INTO query. From
 * the save mode it derives pre-SQL, and it copies the batch size. The MySQL and TiDB converters
 * reuse this writer logic. The reader side returns null.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStepParameter;
import com.aliyun.migration.workflow.migration.common.transform.di.module.DiStepTypeHandler;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.utils.SeatunnelUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBC2PolardbConverter implements DiStepTypeHandler {

    private static final Logger log = LoggerFactory.getLogger(JDBC2PolardbConverter.class);

    @Override
    public DiScriptStep convertToDwSourceStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {
        return null;
    }

    @Override
    public DiScriptStep convertToDwDestStep(DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping config, JSONObject jobParams) {

        // All following keys are read from the first sink entry only.
        jobParams = jobParams.getJSONArray("sink").getJSONObject(0);
        DiScriptStep destStep = new DiScriptStep();

        destStep.setName("Writer");
        destStep.setStepType("polardb");
        destStep.setCategory("writer");

        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(config.getTgtName());

        // An explicit "table" wins; the query is consulted for the table only when this key is
        // absent.
        if (jobParams.containsKey("table")) {
            stepParameter.setTable(jobParams.getString("table"));
        }

        stepParameter.setWriteMode("insert");

        // Matches only the exact spellings "insert into" or "INSERT INTO". A mixed-case "Insert
        // Into" falls to the else branch. The column list is always taken from the query when it
        // matches.
        if (jobParams.containsKey("query") && (jobParams.getString("query").contains("insert into") || jobParams.getString("query").contains("INSERT INTO"))) {
            stepParameter.setColumn(SeatunnelUtils.getColumnsFromInsertIntoSql(jobParams.getString("query")));
            if (stepParameter.getTable() == null) {
                stepParameter.setTable(SeatunnelUtils.getTableNameFromInsertIntoSql(jobParams.getString("query")));
            }
        } else {
            // Without a usable INSERT query every column is written.
            stepParameter.setColumn(List.of("*"));
            log.warn("jdbc数据源当前仅匹配了query insert into语句，其他语句未匹配");
        }

        // Pre-SQL is built after the table is resolved. That way a truncate can use a table name
        // parsed from the query; moving this earlier would lose that name.
        stepParameter.setPreSql(new ArrayList<>());
        // DROP_DATA produces "truncate table <table>;" and CUSTOM_PROCESSING copies "custom_sql"
        // verbatim. Any other mode leaves the list empty.
        if (jobParams.containsKey("data_save_mode") && jobParams.getString("data_save_mode").equals("DROP_DATA")) {
            if (stepParameter.getTable() != null) {
                stepParameter.getPreSql().add("truncate table " + stepParameter.getTable() + ";");
            } else {
                log.warn("jdbc数据源选择了DropData模式，但解析不到表名，无法构造truncate语句");
            }
        } else if (jobParams.containsKey("data_save_mode") && jobParams.getString("data_save_mode").equals("CUSTOM_PROCESSING")) {
            if (jobParams.containsKey("custom_sql")) {
                stepParameter.getPreSql().add(jobParams.getString("custom_sql"));
            } else {
                log.warn("jdbc数据源选择了CustomProcessing模式，但自定义sql缺失，无法构造自定义sql");
            }
        }

        // "batch_size" maps to batchSize. The ClickHouse writer reads "bulk_size" into
        // maxBatchRows instead.
        if (jobParams.containsKey("batch_size")) {
            stepParameter.setBatchSize(jobParams.getInteger("batch_size"));
        }
        destStep.setParameter(stepParameter);

        return destStep;
    }
}
