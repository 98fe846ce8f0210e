/*
 * Converts a DataArts CDM job configuration on an AnalyticDB for MySQL link into a
 * data-integration reader or writer step. Both methods resolve the datasource name through the
 * link's connection mapping. They then walk the inputs of the first config only and copy each
 * recognised input name onto one DiScriptStepParameter, ignoring unrecognised inputs. The writer
 * also reads Base64-encoded JSON extended fields for pre-SQL and post-SQL. After its input loop,
 * it appends a TRUNCATE for the chosen table when a clear-table import is requested.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.migration.spec.domain.ConnectionMapping;
import com.aliyun.migration.spec.domain.DataArtsJobParamDTO;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfig;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigInput;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigValues;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobExtendedConfigs;
import com.aliyun.migration.spec.domain.constant.DataArtsConstant;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.annotation.DIRef;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.config.DataArtsDiConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStepParameter;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util.Base64Utils;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util.DataArtsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DIRef("ANALYTICDB_MYSQL3_STEP_TYPE")
public class AdsMySql3StepTypeHandler implements DIStepTypeHandler {

    private static final Logger log = LoggerFactory.getLogger(AdsMySql3StepTypeHandler.class);

    /**
     * The reader step ends with a connection list holding the query, the table or both on one
     * shared Connection; jobParamDTOS is not read here.
     */
    @Override
    public DiScriptStep convertToDwSourceStep(DataArtsDiConfig config, List<DataArtsJobParamDTO> jobParamDTOS, DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues, String dataArtsLinkName) {
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Reader");
        diScriptStep.setStepType("analyticdb_for_mysql");
        diScriptStep.setCategory("reader");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        ConnectionMapping dwFromDataSource = config.getConnectionMapping(dataArtsLinkName);
        stepParameter.setDatasource(dwFromDataSource.getDwConnectionName());
        List<DiScriptStepParameter.Connection> connections = new ArrayList<>();
        stepParameter.setDatasource(config
                .getConnectionMapping(dataArtsLinkName)
                .getDwConnectionName());

        // Only configs.get(0) is read, so an empty config list throws IndexOutOfBoundsException.
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        DiScriptStepParameter.Connection connection = new DiScriptStepParameter.Connection();
        // The connection copies the step's datasource so that both name the same source.
        connection.setDatasource(stepParameter.getDatasource());
        for (DataArtsCdmJobConfigInput input : inputList){
            // A single Connection object is shared and added once. If both useSql=true and a
            // tableName input are present, it carries both the query and the table.
            if("fromJobConfig.useSql".equals(input.getName()) && Boolean.valueOf(input.getValue())) {
                // Boolean.valueOf is true only for "true" in any case. The query comes from
                // DataArtsUtil.getSql over the whole input list, with double quotes turned into
                // backticks, e.g. select "id" from "t" becomes select `id` from `t`.
                connection.setQuerySql(Collections.singletonList(DataArtsUtil.getSql(inputList).replace("\"", "`")));
                if (!connections.contains(connection)) {
                    connections.add(connection);
                }
            }
            if("fromJobConfig.tableName".equals(input.getName())) {
                // A later tableName input replaces this list, so the connection names one table.
                connection.setTable(new ArrayList<String>(){{
                    add(input.getValue());
                }});
                if (!connections.contains(connection)) {
                    connections.add(connection);
                }
            } else if("fromJobConfig.columnList".equals(input.getName())) {
                // Columns are '&'-separated, e.g. "id&name&age" gives [id, name, age]; the
                // resulting list is fixed-size.
                stepParameter.setColumn(Arrays.asList(input.getValue().split("&")));
            } else if("fromJobConfig.whereClause".equals(input.getName())) {
                // The where clause arrives Base64-encoded and is decoded as UTF-8 before it is
                // stored.
                stepParameter.setWhere(Base64Utils.decodeUtf8(input.getValue()));
            }  else if("fromJobConfig.partitionColumn".equals(input.getName())) {
                // The partition column is passed through unchanged as the split key.
                stepParameter.setSplitPk(input.getValue());
            }
        }
        // When neither a true useSql input nor a tableName input appears, the connection list set
        // here is empty.
        stepParameter.setConnection(connections);
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }

    @Override
    public DiScriptStep convertToDwDestStep(DataArtsDiConfig config, DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues, String dataArtsLinkName) {
        // As in the reader, only the first config is read; extended configs sit beside the configs
        // list, not inside it.
        DataArtsCdmJobConfig dataArtsCdmJobConfig = dataArtsCdmJobConfigValues.getConfigs().get(0);
        DataArtsCdmJobExtendedConfigs dataArtsCdmJobExtendedConfigs = dataArtsCdmJobConfigValues.getExtendedConfigs();
        ConnectionMapping dwToDataSource = config.getConnectionMapping(dataArtsLinkName);
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Writer");
        diScriptStep.setStepType("analyticdb_for_mysql");
        diScriptStep.setCategory("writer");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(dwToDataSource.getDwConnectionName());
        List<String> preSql = new ArrayList<>();
        // Extended fields apply only when they are present, named toJobConfig.extendedFields and
        // non-empty.
        if (dataArtsCdmJobExtendedConfigs != null && "toJobConfig.extendedFields".equals(dataArtsCdmJobExtendedConfigs.getName()) && StringUtils.isNotEmpty(dataArtsCdmJobExtendedConfigs.getValue())) {
            String extendedFieldsValue = null;
            try {
                // The decoded bytes become a string in the platform default charset; if decoding
                // fails, the error is logged and the value stays null.
                extendedFieldsValue = new String(Base64.getDecoder().decode(dataArtsCdmJobExtendedConfigs.getValue()));
            } catch (Exception e) {
                log.error("decode name error ",e);
            }
            JSONObject extendedFieldsValueJson = JSON.parseObject(extendedFieldsValue);
            // preSql and postSql each contribute one SQL string from the JSON; this preSql entry
            // comes before any TRUNCATE added after the loop.
            if (extendedFieldsValueJson.containsKey("preSql")) {
                preSql.add(extendedFieldsValueJson.getString("preSql"));
            }
            if (extendedFieldsValueJson.containsKey("postSql")) {
                stepParameter.setPostSql(new ArrayList<String>() {{
                    add(extendedFieldsValueJson.getString("postSql"));
                }});
            }
        }
        // The clear-table choice is only recorded inside the loop and applied after it, so the
        // TRUNCATE uses the final table name whatever order the inputs arrive in.
        boolean deleteAllOldData = false;
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfig.getInputs();
        for (DataArtsCdmJobConfigInput input : inputList){
            if("toJobConfig.tableName".equals(input.getName())) {
                stepParameter.setTable(input.getValue());
            } else if("toJobConfig.columnList".equals(input.getName())) {
                stepParameter.setColumn(Arrays.asList(input.getValue().split("&")));
            } else if("toJobConfig.onConflict".equals(input.getName())) {
                // Conflict modes match case-insensitively: MERGE maps to replace, EXCEPTION to
                // insert and IGNORE to update. Any other value leaves the write mode unset, and a
                // null value throws NullPointerException.
                if (input.getValue().equalsIgnoreCase("MERGE")) {
                    stepParameter.setWriteMode("replace");
                } else if (input.getValue().equalsIgnoreCase("EXCEPTION")) {
                    stepParameter.setWriteMode("insert");
                } else if (input.getValue().equalsIgnoreCase("IGNORE")) {
                    stepParameter.setWriteMode("update");
                }
            } else if("toJobConfig.beforeImportType".equals(input.getName())) {
                // Unlike onConflict, this match is case-sensitive, and only shouldClearTable turns
                // on the truncate.
                if (input.getValue().equals("shouldClearTable")) {
                    deleteAllOldData = true;
                }
            }
        }
        if (deleteAllOldData) {
            // For table t1 this adds "TRUNCATE  TABLE t1;" after any preSql taken from the
            // extended fields.
            preSql.add("TRUNCATE  TABLE " + stepParameter.getTable() + ";");
        }
        // Batch size always comes from the shared constant, never from the job inputs.
        stepParameter.setBatchSize(DataArtsConstant.DW_DI_SYNC_BATCH_SIZE);
        // preSql is set even when it is empty.
        stepParameter.setPreSql(preSql);
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }
}
