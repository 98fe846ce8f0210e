/*
 * Builds DataWorks "odps" reader and writer steps from the first config of a DataArts CDM job.
 * Both directions map the job's link to a DataWorks data source through DataArtsDiConfig, read the
 * table and column list from the config inputs by name, and pass the parameter to step, which
 * fills the step fields and a "*" column list when none was read. The reader turns the Base64
 * where clause into a partition with job parameters substituted. The writer takes its partition
 * from configured table metadata with ${bizdate}, and takes truncate from the before-import type.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di;

import com.aliyun.migration.spec.domain.DataArtsJobParamDTO;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigInput;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigValues;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStepParameter;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.TableMetadata;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.annotation.DIRef;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.config.DataArtsDiConfig;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util.Base64Utils;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.util.ParamTemplateUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Converts CDM settings of tables that live in MaxCompute after the migration into "odps" reader and writer steps.
 */
@DIRef("ODPS_STEP_TYPE")
public class OdpsStepTypeHandler implements DIStepTypeHandler {

    @Override
    public DiScriptStep convertToDwSourceStep(DataArtsDiConfig config, List<DataArtsJobParamDTO> jobParams,
                                              DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues, String dataArtsLinkName) {
        DiScriptStepParameter parameter = new DiScriptStepParameter();
        parameter.setDatasource(config.getConnectionMapping(dataArtsLinkName).getDwConnectionName());
        // Only the first config's inputs are read; when two inputs set the same field, the later
        // one wins, and both the tableName and table keys fill the table.
        for (DataArtsCdmJobConfigInput input : dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs()) {
            if ("fromJobConfig.tableName".equals(input.getName()) || "fromJobConfig.table".equals(input.getName())) {
                parameter.setTable(input.getValue());
            } else if ("fromJobConfig.columnList".equals(input.getName())) {
                // The column list is "&"-separated, e.g. "id&name&dt" gives [id, name, dt].
                parameter.setColumn(Arrays.asList(input.getValue().split("&")));
            } else if ("fromJobConfig.whereClause".equals(input.getName())) {
                // The where clause is stored as Base64 of UTF-8 text; it is decoded before job
                // parameters are substituted, and an empty clause gives no partition.
                parameter.setPartition(partition(Base64Utils.decodeUtf8(input.getValue()), jobParams));
            }
        }
        return step("Reader", "reader", parameter);
    }

    @Override
    public DiScriptStep convertToDwDestStep(DataArtsDiConfig config, DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues,
                                            String dataArtsLinkName) {
        DiScriptStepParameter parameter = new DiScriptStepParameter();
        parameter.setDatasource(config.getConnectionMapping(dataArtsLinkName).getDwConnectionName());
        // Truncate starts false and changes only through a beforeImportType input.
        parameter.setTruncate(false);
        // The schema comes from the database or schemaName input; without one the metadata is
        // looked up by the bare table name.
        String schema = null;
        for (DataArtsCdmJobConfigInput input : dataArtsCdmJobConfigValues.getConfigs().get(0).getInputs()) {
            if ("toJobConfig.tableName".equals(input.getName()) || "toJobConfig.table".equals(input.getName())) {
                parameter.setTable(input.getValue());
            } else if ("toJobConfig.columnList".equals(input.getName())) {
                parameter.setColumn(Arrays.asList(input.getValue().split("&")));
            } else if ("toJobConfig.database".equals(input.getName()) || "toJobConfig.schemaName".equals(input.getName())) {
                schema = input.getValue();
            } else if ("toJobConfig.beforeImportType".equals(input.getName())) {
                // Only the value "shouldClearTable" turns truncate on; any other value sets it
                // back to false.
                parameter.setTruncate("shouldClearTable".equals(input.getValue()));
            }
        }
        // The lookup key is "schema.table", e.g. schema "ods" and table "orders" give
        // "ods.orders".
        TableMetadata tableMetadata = config.getTableMetadata(schema == null ? parameter.getTable() : schema + "." + parameter.getTable());
        if (tableMetadata != null && StringUtils.isNotEmpty(tableMetadata.getPartition())) {
            // E.g. metadata partition "dt" gives "dt=${bizdate}"; with no metadata or an empty
            // partition, the writer has no partition.
            parameter.setPartition(tableMetadata.getPartition() + "=${bizdate}");
        }
        return step("Writer", "writer", parameter);
    }

    private static DiScriptStep step(String name, String category, DiScriptStepParameter parameter) {
        // The column list is null only when no columnList input was read, so "*" then stands for
        // all columns.
        if (parameter.getColumn() == null) {
            parameter.setColumn(List.of("*"));
        }
        DiScriptStep step = new DiScriptStep();
        step.setName(name);
        step.setStepType("odps");
        step.setCategory(category);
        step.setParameter(parameter);
        return step;
    }

    /**
     * The filter with each job parameter it names given as its DataWorks expression (or its value, when it has none).
     */
    private static String partition(String filter, List<DataArtsJobParamDTO> jobParams) {
        // A null or empty filter gives a null partition.
        if (StringUtils.isEmpty(filter)) {
            return null;
        }
        // A null parameter list counts as empty. Each "${name}" is replaced in list order, so a
        // value that itself contains a later parameter's placeholder is replaced again. E.g.
        // filter "dt='${p1}'" with p1 = "abc" and no DataWorks expression for it gives "dt='abc'".
        for (DataArtsJobParamDTO jobParam : ListUtils.emptyIfNull(jobParams)) {
            String dwValue = ParamTemplateUtils.convertToDwDayParam(jobParam.getValue());
            filter = filter.replace("${" + jobParam.getName() + "}", dwValue == null ? jobParam.getValue() : dwValue);
        }
        return filter;
    }
}
