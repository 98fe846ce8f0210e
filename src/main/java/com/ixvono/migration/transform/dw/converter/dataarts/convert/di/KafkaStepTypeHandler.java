/*
 * Translates a DataArts CDM job's Kafka link settings into Kafka reader and writer script steps.
 * Each method takes the connection name from the config's connection mapping for the link, scans
 * only the first job config's inputs, and sets both key and value types to "string".
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di;

import com.aliyun.migration.spec.domain.ConnectionMapping;
import com.aliyun.migration.spec.domain.DataArtsJobParamDTO;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfig;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigInput;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigValues;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.annotation.DIRef;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.config.DataArtsDiConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStepParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; each call builds new step objects.
 */
@DIRef("KAFKA_STEP_TYPE")
public class KafkaStepTypeHandler implements DIStepTypeHandler {

    /**
     * Builds the reader step; any input other than the topic list is ignored.
     */
    @Override
    public DiScriptStep convertToDwSourceStep(DataArtsDiConfig config,
                                              List<DataArtsJobParamDTO> jobParams,
                                              DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues,
                                              String dataArtsLinkName)  {
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Reader");
        diScriptStep.setStepType("Kafka");
        diScriptStep.setCategory("reader");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(config.getConnectionMapping(dataArtsLinkName).getDwConnectionName());
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        for (DataArtsCdmJobConfigInput input : inputList) {
            // Keeps only the first comma-separated topic, so "orders,refunds" reads just "orders";
            // a later topic-list input replaces the earlier one.
            if ("fromJobConfig.topicsList".equals(input.getName())) {
                stepParameter.setTopic(input.getValue().split(",")[0]);
            }
        }
        // The reader columns are not taken from the job; they are the fixed set of Kafka record
        // fields (key, value, partition, headers, offset and timestamp) in that order.
        stepParameter.setColumn(new ArrayList<String>() {{
            add("__key__");
            add("__value__");
            add("__partition__");
            add("__headers__");
            add("__offset__");
            add("__timestamp__");
        }});
        stepParameter.setKeyType("string");
        stepParameter.setValueType("string");
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }

    /**
     * Builds the writer step from the topic, data format and separator inputs; no batch size is
     * set here.
     */
    @Override
    public DiScriptStep convertToDwDestStep(DataArtsDiConfig config,
                                            DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues,
                                            String dataArtsLinkName) {
        ConnectionMapping dwToDataSource = config.getConnectionMapping(dataArtsLinkName);
        DiScriptStep diScriptStep = new DiScriptStep();
        diScriptStep.setName("Writer");
        diScriptStep.setStepType("Kafka");
        diScriptStep.setCategory("writer");
        DiScriptStepParameter stepParameter = new DiScriptStepParameter();
        stepParameter.setDatasource(dwToDataSource.getDwConnectionName());
        List<DataArtsCdmJobConfigInput> inputList = dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs();
        for (DataArtsCdmJobConfigInput input : inputList) {
            if ("toJobConfig.topic".equals(input.getName())) {
                stepParameter.setTopic(input.getValue());
            } else if ("toJobConfig.dataFormat".equals(input.getName())) {
                // The match is exact and case-sensitive: "CSV" becomes "TEXT", and every other
                // format, including "csv", becomes "JSON".
                stepParameter.setWriteMode( input.getValue().equals("CSV") ? "TEXT" : "JSON");
            } else if ("toJobConfig.separator".equals(input.getName())) {
                // The separator is passed on as given, with no check against the chosen format.
                stepParameter.setFieldDelimiter(input.getValue());
            }
        }

        stepParameter.setKeyType("string");
        stepParameter.setValueType("string");
        diScriptStep.setParameter(stepParameter);
        return diScriptStep;
    }
}
