/*
 * Wraps a single pause status so JSON can carry it under the snake_case key pause_status.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Continuous {

    @JsonProperty("pause_status")
    private PauseStatus pauseStatus;
}
