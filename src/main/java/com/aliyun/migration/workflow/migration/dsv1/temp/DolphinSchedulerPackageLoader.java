/*
 * Extends the domain package loader with a helper that reads a single JSON file containing an
 * array and turns it into a typed list with Gson.
 */
package com.aliyun.migration.workflow.migration.dsv1.temp;

import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FileUtils;

public abstract class DolphinSchedulerPackageLoader<Project, ProcessDefinitionType, DataSource, ResourceInfo, UdfFunction>
        extends com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.service.DolphinSchedulerPackageLoader {

    protected DolphinSchedulerPackageLoader(File packageRoot) {
        super(packageRoot);
    }

    protected <T> List<T> readJsonFile(File file, TypeToken<List<T>> typeToken) {
        File[] subJsons = new File[] {file};
        // A missing file gives an empty list, not an exception; `emptyIfNull(null)` returns an
        // empty list.
        if (!file.exists()) {
            return ListUtils.emptyIfNull(null);
        }

        // The one-element array feeds a stream pipeline. An `IOException` is rethrown unchecked, a
        // null parse result is dropped by the `nonNull` filter, and the parsed list is flattened
        // into the result.
        return Arrays.stream(subJsons)
                .map(jsonFile -> {
                    try {
                        return FileUtils.readFileToString(jsonFile, StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                })
                .map(json -> GsonUtils.<List<T>>fromJsonString(json, typeToken.getType()))
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

}
