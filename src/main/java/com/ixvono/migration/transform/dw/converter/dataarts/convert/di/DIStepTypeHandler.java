/*
 * Contract each link-type handler implements to turn one DataArts CDM job configuration into a
 * data-integration reader or writer step.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert.di;

import com.aliyun.migration.spec.domain.DataArtsJobParamDTO;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigValues;
import com.ixvono.migration.transform.dw.converter.dataarts.convert.di.config.DataArtsDiConfig;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiScriptStep;

import java.util.List;

public interface DIStepTypeHandler {

    /**
     * Builds the reader step; only this side receives the job parameter list.
     */
    DiScriptStep convertToDwSourceStep(DataArtsDiConfig dataArtsDiConfig,
                                       List<DataArtsJobParamDTO> jobParamDTOS,
                                       DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues,
                                       String dataArtsLinkName);

    /**
     * Builds the writer step from the job configuration and the link name alone.
     */
    DiScriptStep convertToDwDestStep(DataArtsDiConfig dataArtsDiConfig,
                                     DataArtsCdmJobConfigValues dataArtsCdmJobConfigValues,
                                     String dataArtsLinkName);
}
