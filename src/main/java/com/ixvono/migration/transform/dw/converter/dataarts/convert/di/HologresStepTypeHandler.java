/*
 * Translates one DataArts CDM job's Hologres link settings into "holo" script steps: a reader
 * built from the "fromJobConfig.*" inputs and a writer built from the "toJobConfig.*" inputs. Both
 * methods read only the first entry of the job config list. They resolve the connection name
 * through the config's connection mapping for the link. They join the schema onto the table name
 * only after scanning every input, so input order does not matter. The writer then looks up table
 * metadata by that joined name to decide on a partition, and takes its batch size from a shared
 * constant.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di;

import com.aliyun.migration.spec.domain.ConnectionMapping;
import com.aliyun.migration.spec.domain.DataArtsJobParamDTO;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfig;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigInput;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigValues;
import com.aliyun.migration.spec.domain.constant.DataArtsConstant;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.annotation.DIRef;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.config.DataArtsDiConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStepParameter;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStepParameterHOLO;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.TableMetadata;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util.Base64Utils;

import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state; each call builds a fresh step and parameter object from its arguments.
 */
@Slf4j
@DIRef("HOLOGRES_STEP_TYPE")
public class HologresStepTypeHandler implements DIStepTypeHandler {

    /**
     * Builds the reader step. A repeated input name overwrites the earlier value, because each
     * match just calls the setter again. Column lists are split on "&", so "id&name&ts" becomes
     * three columns, and the where clause is stored Base64-decoded as UTF-8 text.
     */
    @Override
    public DiScriptStep convertToDwSourceStep(DataArtsDiConfig config,
                                              List<DataArtsJobParamDTO> jobParams,
                                              DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues,
                                              String dataArtsLinkName) throws RuntimeException {
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Reader");
        diScriptStep.setStepType("holo");
        diScriptStep.setCategory("reader");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        ConnectionMapping dwFromDataSource = config.getConnectionMapping(dataArtsLinkName);
        stepParameter.setDatasource(dwFromDataSource.getDwConnectionName());
        String dataArtsDataBase = null;
        stepParameter.setDatasource(config.getConnectionMapping(dataArtsLinkName).getDwConnectionName());
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        for (DataArtsCdmJobConfigInput input : inputList) {
            if ("fromJobConfig.tableName".equals(input.getName())) {
                stepParameter.setTable(input.getValue());
            } else if ("fromJobConfig.columnList".equals(input.getName())) {
                stepParameter.setColumn(Arrays.asList(input.getValue().split("&")));
            } else if ("fromJobConfig.whereClause".equals(input.getName())) {
                stepParameter.setWhere(Base64Utils.decodeUtf8(input.getValue()));
            } else if ("fromJobConfig.schemaName".equals(input.getName())) {
                dataArtsDataBase = input.getValue();
            }
        }
        // Joins only when both table and schema were found: schema "public" and table "orders"
        // give "public.orders", while a table with no schema input stays bare.
        if (stepParameter.getTable() != null && dataArtsDataBase != null) {
            stepParameter.setTable(dataArtsDataBase + "." + stepParameter.getTable());
        }
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }

    /**
     * Builds the writer step, starting from write mode "insert" and conflict mode "ignore", so a
     * job with no onConflict input keeps those defaults.
     */
    @Override
    public DiScriptStep convertToDwDestStep(DataArtsDiConfig config,
                                            DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues,
                                            String dataArtsLinkName) throws RuntimeException {
        DataArtsCdmJobConfig dataArtsCdmJobConfig = dataArtsCdmJobConfigValues.getConfigs().get(0);
        ConnectionMapping dwDataSource = config.getConnectionMapping(dataArtsLinkName);
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Writer");
        diScriptStep.setStepType("holo");
        diScriptStep.setCategory("writer");
        DiScriptStepParameterHOLO stepParameter = new DiScriptStepParameterHOLO();
        stepParameter.setDatasource(dwDataSource.getDwConnectionName());
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfig.getInputs();
        stepParameter.setWriteMode("insert");
        stepParameter.setConflictMode("ignore");
        String dataArtsDataBase = null;
        for (DataArtsCdmJobConfigInput input : inputList) {
            if ("toJobConfig.tableName".equals(input.getName())) {
                stepParameter.setTable(input.getValue());
            } else if ("toJobConfig.columnList".equals(input.getName())) {
                stepParameter.setColumn(Arrays.asList(input.getValue().split("&")));
            } else if ("toJobConfig.onConflict".equals(input.getName())) {
                // The match ignores case. MERGE changes only the conflict mode, EXCEPTION and
                // IGNORE change only the write mode, and any other value leaves both defaults in
                // place.
                if (input.getValue().equalsIgnoreCase("MERGE")) {
                    stepParameter.setConflictMode("Replace");
                } else if (input.getValue().equalsIgnoreCase("EXCEPTION")) {
                    stepParameter.setWriteMode("Update");
                } else if (input.getValue().equalsIgnoreCase("IGNORE")) {
                    stepParameter.setWriteMode("Ignore");
                }
            } else if ("toJobConfig.beforeImportType".equals(input.getName())) {
                // Truncation is turned on only for the exact, case-sensitive value
                // "shouldClearTable"; any other value leaves the flag unset.
                if (input.getValue().equals("shouldClearTable")) {
                    stepParameter.setTruncate(true);
                }
            } else if ("toJobConfig.schemaName".equals(input.getName())) {
                dataArtsDataBase = input.getValue();
            }
        }
        // Uses the same joining rule as the reader, so schema "ods" and table "sales" give
        // "ods.sales".
        if (stepParameter.getTable() != null && dataArtsDataBase != null) {
            stepParameter.setTable(dataArtsDataBase + "." + stepParameter.getTable());
        }

        // The metadata lookup key is the table name, already prefixed with the schema. A missing
        // entry is only logged, and the step is still produced without a partition.
        TableMetadata tableMetadata = config.getTableMetadata(stepParameter.getTable());
        if (tableMetadata == null) {
            log.error("tableMetadata is null please check tableMetadata.json,tableName={}", stepParameter.getTable());
        }
        // Only a non-empty partition column adds a partition, written as the column name followed
        // by "=${bizdate}", so column "ds" yields "ds=${bizdate}"; a null or empty value leaves
        // the step unpartitioned.
        if (tableMetadata != null && StringUtils.isNotEmpty(tableMetadata.getPartition())) {
            //分区值使用业务日期 ${bizdate}
            stepParameter.setPartition(tableMetadata.getPartition() + "=${bizdate}");
        }

        // The batch size is the shared constant and is not read from any input.
        stepParameter.setBatchSize(DataArtsConstant.DW_DI_SYNC_BATCH_SIZE);
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }



}
