/*
 * Converts a DataArts CDM job configuration on an HBase link into a data-integration reader or
 * writer step. Both methods resolve the datasource through the link's connection mapping, fix the
 * mode to normal and take the HBase version from the shared config. They then copy recognised
 * inputs of the first config onto one step parameter. Column lists become indexed maps that type
 * every column as string. The writer also sets a row-key column and the WAL flag.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di;

import com.aliyun.migration.spec.domain.ConnectionMapping;
import com.aliyun.migration.spec.domain.DataArtsJobParamDTO;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigInput;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigValues;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.annotation.DIRef;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.config.DataArtsDiConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStepParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DIRef("HBASE_STEP_TYPE")
public class HbaseStepTypeHandler implements DIStepTypeHandler{

    private static final Logger log = LoggerFactory.getLogger(HbaseStepTypeHandler.class);

    /**
     * The reader reads only the table and columns inputs; jobParamDTOS is ignored.
     */
    @Override
    public DiScriptStep convertToDwSourceStep(DataArtsDiConfig config, List<DataArtsJobParamDTO> jobParamDTOS, DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues, String dataArtsLinkName) {
        ConnectionMapping dwFromDataSource = config.getConnectionMapping(dataArtsLinkName);
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Reader");
        diScriptStep.setStepType("hbase");
        diScriptStep.setCategory("reader");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(dwFromDataSource.getDwConnectionName());
        // Only the first config is read; an empty config list throws IndexOutOfBoundsException.
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        stepParameter.setMode("normal");
        stepParameter.setHbaseVersion(config.getHBasePluginVersion());
        for (DataArtsCdmJobConfigInput input : inputList){
            if("fromJobConfig.table".equals(input.getName())) {
                stepParameter.setTable(input.getValue());
            } else if("fromJobConfig.columns".equals(input.getName())) {
                // Lowercased '&'-separated columns become maps keyed by their position. For
                // example, "CF:Name&cf:age" gives {index=0, name=cf:name, type=string} and
                // {index=1, name=cf:age, type=string}, with any ':' kept in the name.
                List<String> sourceColumnList = Arrays.asList(input.getValue().toLowerCase(Locale.ROOT).split("&"));
                List<Map<String, Object>> targetColumnList = new ArrayList<>();
                for (int i = 0; i < sourceColumnList.size(); i++) {
                    String column = sourceColumnList.get(i);
                    Map<String, Object> columnMap = new HashMap<>();
                    columnMap.put("index", i);
                    columnMap.put("name", column);
                    columnMap.put("type", "string");
                    targetColumnList.add(columnMap);
                }
                stepParameter.setColumn(targetColumnList);
            }
        }
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }

    /**
     * The writer mirrors the reader's table and column handling and adds row-key and WAL settings.
     */
    @Override
    public DiScriptStep convertToDwDestStep(DataArtsDiConfig config, DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues, String dataArtsLinkName) {
        ConnectionMapping dwToDataSource = config.getConnectionMapping(dataArtsLinkName);
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Writer");
        diScriptStep.setStepType("hbase");
        diScriptStep.setCategory("writer");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(dwToDataSource.getDwConnectionName());

        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        stepParameter.setMode("normal");
        stepParameter.setHbaseVersion(config.getHBasePluginVersion());
        for (DataArtsCdmJobConfigInput input : inputList){
            if("toJobConfig.table".equals(input.getName())) {
                stepParameter.setTable(input.getValue());
            } else if("toJobConfig.columns".equals(input.getName())) {
                // This uses the same indexed string mapping as the reader, so reader and writer
                // columns line up by position.
                List<String> sourceColumnList = Arrays.asList(input.getValue().toLowerCase(Locale.ROOT).split("&"));
                List<Map<String, Object>> targetColumnList = new ArrayList<>();
                for (int i = 0; i < sourceColumnList.size(); i++) {
                    String column = sourceColumnList.get(i);
                    Map<String, Object> columnMap = new HashMap<>();
                    columnMap.put("index", i);
                    columnMap.put("name", column);
                    columnMap.put("type", "string");
                    targetColumnList.add(columnMap);
                }
                stepParameter.setColumn(targetColumnList);
            } else if("toJobConfig.rowKeyColumn".equals(input.getName())) {
                // Only whether the value is non-empty matters here: the row key is always the
                // column at index 0, typed string, whatever value is given.
                if (StringUtils.isNotEmpty(input.getValue())) {
                    List<Map<String, Object>> targetColumnList = new ArrayList<>();
                    Map<String, Object> columnMap = new HashMap<>();
                    columnMap.put("index", 0);
                    columnMap.put("type", "string");
                    targetColumnList.add(columnMap);
                    stepParameter.setRowkeyColumn(targetColumnList);
                }
            } else if("toJobConfig.writeToWAL".equals(input.getName())) {
                // WAL is on only for "true" in any case; without this input the flag stays unset.
                stepParameter.setWalFlag(Boolean.valueOf(input.getValue()));
            }
        }
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }
}
