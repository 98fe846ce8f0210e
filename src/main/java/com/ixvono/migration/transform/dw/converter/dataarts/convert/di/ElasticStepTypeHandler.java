/*
 * Converts a DataArts CDM job configuration on an Elasticsearch link into a data-integration
 * reader or writer step. Each method resolves the datasource through the link's connection mapping
 * and copies recognised inputs of the first config onto one step parameter. The reader strips any
 * type suffix from columns and drops the names held in blackColumnList. That list is per-instance
 * state, filled only when initReadColumnBlack is called first. The writer keeps name and type
 * pairs, and it switches the primary-key info from nopk to pk when a primary key is given.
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

import io.micrometer.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DIRef("ELASTICSEARCH_STEP_TYPE")
public class ElasticStepTypeHandler implements DIStepTypeHandler{

    private static final Logger log = LoggerFactory.getLogger(ElasticStepTypeHandler.class);

    /**
     * These are Elasticsearch metadata fields that are dropped from reader columns. The list stays
     * empty until initReadColumnBlack is called, so until then nothing is filtered.
     */
    List<String> blackColumnList = new ArrayList<>();

    /**
     * Each call appends the four names again, so repeated calls leave duplicates; filtering still
     * works because contains only tests membership.
     */
    public void initReadColumnBlack() {
        blackColumnList.add("_id");
        blackColumnList.add("_index");
        blackColumnList.add("_score");
        blackColumnList.add("_type");
    }

    /**
     * The reader maps index and type directly and rebuilds the column list; jobParamDTOS is not
     * read.
     */
    @Override
    public DiScriptStep convertToDwSourceStep(DataArtsDiConfig config, List<DataArtsJobParamDTO> jobParamDTOS, DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues, String dataArtsLinkName) {
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Reader");
        diScriptStep.setStepType("elasticsearch");
        diScriptStep.setCategory("reader");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(config.getConnectionMapping(dataArtsLinkName).getDwConnectionName());
        // Only the first config's inputs are read; an empty config list throws
        // IndexOutOfBoundsException.
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        for (DataArtsCdmJobConfigInput input : inputList){
            if("fromJobConfig.index".equals(input.getName())) {
                stepParameter.setIndex(input.getValue());
            } else if("fromJobConfig.type".equals(input.getName())) {
                stepParameter.setType(input.getValue());
            } else if("fromJobConfig.columnList".equals(input.getName())) {
                // Columns are lowercased with Locale.ROOT before splitting, so blacklist matches
                // ignore case. For example, "_ID:keyword&Title:text" yields [title] once the
                // blacklist is filled, or [_id, title] before that.
                List<String> sourceColumnList = Arrays.asList(input.getValue().toLowerCase(Locale.ROOT).split("&"));
                List<String> targetColumnList = new ArrayList<>();
                for (String column : sourceColumnList) {
                    // The part before the first ':' is the column name; an entry without ':' is
                    // kept whole.
                    String columnName = column.split(":")[0];
                    if (!blackColumnList.contains(columnName)) {
                        targetColumnList.add(columnName);
                    }
                }
                stepParameter.setColumn(targetColumnList);
            } else if("fromJobConfig.queryString".equals(input.getName())) {
                if (StringUtils.isNotEmpty(input.getValue())) {
                }
            }
        }
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }

    @Override
    public DiScriptStep convertToDwDestStep(DataArtsDiConfig config, DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues, String dataArtsLinkName) {
        ConnectionMapping dwToDataSource = config.getConnectionMapping(dataArtsLinkName);
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Writer");
        diScriptStep.setStepType("elasticsearch");
        diScriptStep.setCategory("writer");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(dwToDataSource.getDwConnectionName());
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        // The PrimaryKeyInfo is attached before the loop and changed in place, so a primaryKey
        // input met later in the loop still takes effect.
        DiScriptStepParameter.PrimaryKeyInfo primaryKeyInfo = new DiScriptStepParameter.PrimaryKeyInfo();
        primaryKeyInfo.setType("nopk");
        stepParameter.setPrimaryKeyInfo(primaryKeyInfo);
        for (DataArtsCdmJobConfigInput input : inputList){
            if("toJobConfig.index".equals(input.getName())) {
                stepParameter.setIndex(input.getValue());
            } else if("toJobConfig.type".equals(input.getName())) {
                // The writer stores its type as indexType, whereas the reader stores it as type.
                stepParameter.setIndexType(input.getValue());
            } else if("toJobConfig.columnList".equals(input.getName())) {
                // Each lowercased entry must read name:type, e.g. "Id:Keyword" becomes {name=id,
                // type=keyword}; an entry without ':' throws ArrayIndexOutOfBoundsException.
                List<String> sourceColumnList = Arrays.asList(input.getValue().toLowerCase(Locale.ROOT).split("&"));
                List<Map<String, String>> targetColumnList = new ArrayList<>();
                for (String column : sourceColumnList) {
                    String[] columnValueArray = column.split(":");
                    Map<String, String> columnMap = new HashMap<>();
                    columnMap.put("name", columnValueArray[0]);
                    columnMap.put("type", columnValueArray[1]);
                    targetColumnList.add(columnMap);
                }
                stepParameter.setColumn(targetColumnList);
            } else if("toJobConfig.shouldClearTable".equals(input.getName())) {
                // Cleanup is true only for "true" in any case.
                stepParameter.setCleanup(Boolean.valueOf(input.getValue()));
            } else if("toJobConfig.primaryKey".equals(input.getName())) {
                // The key name is the value up to the first ':', e.g. "Id:keyword" gives Id.
                // Unlike the columns, it is not lowercased, and a value without ':' throws
                // StringIndexOutOfBoundsException.
                if (StringUtils.isNotEmpty(input.getValue())) {
                    primaryKeyInfo.setType("pk");
                    primaryKeyInfo.setColumn(new ArrayList<String>(){{
                        add(input.getValue().substring(0, input.getValue().indexOf(":")));
                    }});
                }
            }


        }
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }
}
