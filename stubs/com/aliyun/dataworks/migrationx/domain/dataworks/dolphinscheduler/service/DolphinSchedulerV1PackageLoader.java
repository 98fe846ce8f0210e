/*
 * Stand-in for the DolphinScheduler 1.x package loader of the maker's domain library (a separate library, not to be
 * had here): loads a DolphinScheduler 1.x export (process definitions as ProcessMeta) from its folder. It builds on the loader patch the tool
 * keeps under src/main/java (dsv1.temp.DolphinSchedulerPackageLoader), which reads the single-file lists.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.Project;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.ProcessMeta;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.UdfFunc;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.datasource.DataSource;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.entity.ResourceInfo;
import com.google.gson.reflect.TypeToken;

@SuppressWarnings("unchecked")
public class DolphinSchedulerV1PackageLoader extends com.aliyun.migration.workflow.migration.dsv1.temp.DolphinSchedulerPackageLoader<
        Project, ProcessMeta, DataSource, ResourceInfo, UdfFunc> {

    public DolphinSchedulerV1PackageLoader(File packageRoot) {
        super(packageRoot);
    }

    @Override
    public void loadPackage() throws IOException {
        File projectsFile = new File(packageRoot, "projects.json");
        if (!projectsFile.isFile()) {
            throw new FileNotFoundException("not a DolphinScheduler export, no projects.json in " + packageRoot);
        }
        List<Project> projects = readJsonFile(projectsFile, new TypeToken<List<Project>>() {});
        Map<String, List<ProcessMeta>> processDefinitions = new HashMap<>();
        for (Project project : projects) {
            processDefinitions.put(project.getName(),
                readJsonFiles(processDefinitionDir(project.getName()), new TypeToken<List<ProcessMeta>>() {}));
        }
        dolphinSchedulerPackage.setProjects(projects);
        dolphinSchedulerPackage.setProcessDefinitions(processDefinitions);
        dolphinSchedulerPackage.setDatasources(readJsonFiles(new File(packageRoot, "datasource"), new TypeToken<List<DataSource>>() {}));
        dolphinSchedulerPackage.setResources(readJsonFile(new File(packageRoot, "resource/resources.json"), new TypeToken<List<ResourceInfo>>() {}));
        dolphinSchedulerPackage.setUdfFuncs(readJsonFiles(new File(packageRoot, "udfFunction"), new TypeToken<List<UdfFunc>>() {}));
    }
}
