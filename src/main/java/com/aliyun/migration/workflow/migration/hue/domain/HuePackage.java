package com.aliyun.migration.workflow.migration.hue.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * <p>
 * 解析后的原始 初步对象
 * </p>
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class HuePackage {
    /**
     * May be null when the export has no project; the converter then logs a warning instead of
     * failing.
     */
    private HueProject project;
    private List<HueWorkflow> workflows;
    /**
     * Field name is spelled hueSchedules, so the generated accessor is getHueSchedules.
     */
    private List<HueSchedule> hueSchedules;
    private List<HueScript> hueScripts;
}
