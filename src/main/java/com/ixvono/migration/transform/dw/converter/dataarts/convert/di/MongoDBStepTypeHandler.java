/*
 * Translates a DataArts CDM job's MongoDB link settings into "mongodb" reader and writer script
 * steps. Both methods resolve the connection name through the config's connection mapping for the
 * link and scan only the first job config's inputs. Both turn an "&"-separated column list into a
 * list of single-entry maps keyed "name". The reader also carries the database, where clause and
 * filter query. The writer adds only collection, columns and a fixed batch size.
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
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util.Base64Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Holds no state; each conversion builds new step and parameter objects.
 */
@Slf4j
@DIRef("MONGODB_STEP_TYPE")
public class MongoDBStepTypeHandler implements DIStepTypeHandler {

    /**
     * Builds the reader step; unmatched input names are skipped, and a repeated name overwrites
     * the earlier value.
     */
    @Override
    public DiScriptStep convertToDwSourceStep(DataArtsDiConfig config,
                                              List<DataArtsJobParamDTO> jobParams,
                                              DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues,
                                              String dataArtsLinkName) {
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Reader");
        diScriptStep.setStepType("mongodb");
        diScriptStep.setCategory("reader");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(config.getConnectionMapping(dataArtsLinkName).getDwConnectionName());
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        for (DataArtsCdmJobConfigInput input : inputList) {
            if ("fromJobConfig.collectionName".equals(input.getName())) {
                stepParameter.setCollectionName(input.getValue());
            } else if ("fromJobConfig.columnList".equals(input.getName())) {
                // "id&name" becomes [{name=id}, {name=name}]; each column gets its own map, so the
                // entries stay independent.
                List<String> sourceColumnList = Arrays.asList(input.getValue().split("&"));
                List<Map<String, String>> targetColumnList = new ArrayList<>();
                for (String column : sourceColumnList) {
                    Map<String, String> columnMap = new HashMap<>();
                    columnMap.put("name", column);
                    targetColumnList.add(columnMap);
                }
                stepParameter.setColumn(targetColumnList);
            } else if ("fromJobConfig.whereClause".equals(input.getName())) {
                // The where clause is Base64-decoded to UTF-8 text, while the filters value below
                // is stored as the raw string.
                stepParameter.setWhere(Base64Utils.decodeUtf8(input.getValue()));
            } else if ("fromJobConfig.schemaName".equals(input.getName())) {
                // The schema name is kept as the selected database rather than being joined onto
                // the collection name.
                stepParameter.setSelectedDatabase(input.getValue());
            } else if ("fromJobConfig.filters".equals(input.getName())) {
                stepParameter.setQuery(input.getValue());
            }
        }
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }

    /**
     * Builds the writer step; inputs other than collection name and column list are ignored, so no
     * database or query is set.
     */
    @Override
    public DiScriptStep convertToDwDestStep(DataArtsDiConfig config,
                                            DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues,
                                            String dataArtsLinkName) {
        DataArtsCdmJobConfig dataArtsCdmJobConfig = dataArtsCdmJobConfigValues.getConfigs().get(0);
        ConnectionMapping dwToDataSource = config.getConnectionMapping(dataArtsLinkName);
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Writer");
        diScriptStep.setStepType("mongodb");
        diScriptStep.setCategory("writer");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(dwToDataSource.getDwConnectionName());
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfig.getInputs();
        for (DataArtsCdmJobConfigInput input : inputList) {
            if ("toJobConfig.collectionName".equals(input.getName())) {
                stepParameter.setCollectionName(input.getValue());
            }else if ("toJobConfig.columnList".equals(input.getName())) {
                // Uses the same "&" split into name maps as the reader, so "a&b" gives [{name=a},
                // {name=b}].
                List<String> sourceColumnList = Arrays.asList(input.getValue().split("&"));
                List<Map<String, String>> targetColumnList = new ArrayList<>();
                for (String column : sourceColumnList) {
                    Map<String, String> columnMap = new HashMap<>();
                    columnMap.put("name", column);
                    targetColumnList.add(columnMap);
                }
                stepParameter.setColumn(targetColumnList);
            }
        }
        // The batch size comes from the shared constant, not from the job's inputs.
        stepParameter.setBatchSize(DataArtsConstant.DW_DI_SYNC_BATCH_SIZE);
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }

}
