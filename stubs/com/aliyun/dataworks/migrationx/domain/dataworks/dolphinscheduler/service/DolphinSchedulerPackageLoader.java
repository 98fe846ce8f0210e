/*
 * Stand-in for the DolphinScheduler package loader base of the maker's domain library (a separate library, not to be
 * had here). An export folder holds projects.json, projects/<project name>/processDefinition/, datasource/,
 * resource/ (resources.json, the resource tree, and the files under their full names), udfFunction/ and
 * package_info.json; a list may be split over several page files in its folder.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.service;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.io.FileUtils;

public abstract class DolphinSchedulerPackageLoader<P, PD, DS, RI, UF> {
    protected final File packageRoot;
    protected final DolphinSchedulerPackage<P, PD, DS, RI, UF> dolphinSchedulerPackage = new DolphinSchedulerPackage<>();

    protected DolphinSchedulerPackageLoader(File packageRoot) {
        this.packageRoot = packageRoot;
        dolphinSchedulerPackage.setPackageRoot(packageRoot);
    }

    public abstract void loadPackage() throws IOException;

    public DolphinSchedulerPackage<P, PD, DS, RI, UF> getDolphinSchedulerPackage() {
        return dolphinSchedulerPackage;
    }

    /**
     * The JSON files of a folder, in name order, each holding one page of the list. A missing folder gives an empty list.
     */
    protected <T> List<T> readJsonFiles(File dir, TypeToken<List<T>> typeToken) throws IOException {
        List<T> list = new ArrayList<>();
        File[] pages = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (pages == null) {
            return list;
        }
        Arrays.sort(pages, Comparator.comparing(File::getName));
        for (File page : pages) {
            List<T> items = GsonUtils.fromJsonString(FileUtils.readFileToString(page, StandardCharsets.UTF_8), typeToken.getType());
            if (items != null) {
                list.addAll(items);
            }
        }
        return list;
    }

    protected File processDefinitionDir(String projectName) {
        return new File(packageRoot, "projects/" + projectName + "/processDefinition");
    }
}
