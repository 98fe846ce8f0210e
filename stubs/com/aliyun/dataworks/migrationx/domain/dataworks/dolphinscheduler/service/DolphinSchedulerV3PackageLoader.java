/*
 * Stand-in for the DolphinScheduler 3.x package loader of the maker's domain library (a separate library, not to be
 * had here): loads a DolphinScheduler 2.x/3.x export (process definitions as DagData) from its folder. It builds on the loader patch the tool
 * keeps under src/main/java (dsv1.temp.DolphinSchedulerPackageLoader), which reads the single-file lists.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.DagData;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.DataSource;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.Project;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.ResourceComponent;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.UdfFunc;
import com.google.gson.reflect.TypeToken;

@SuppressWarnings("unchecked")
public class DolphinSchedulerV3PackageLoader extends com.aliyun.migration.workflow.migration.dsv1.temp.DolphinSchedulerPackageLoader<
        Project, DagData, DataSource, ResourceComponent, UdfFunc> {

    public DolphinSchedulerV3PackageLoader(File packageRoot) {
        super(packageRoot);
    }

    @Override
    public void loadPackage() throws IOException {
        File projectsFile = new File(packageRoot, "projects.json");
        if (!projectsFile.isFile()) {
            throw new FileNotFoundException("not a DolphinScheduler export, no projects.json in " + packageRoot);
        }
        List<Project> projects = readJsonFile(projectsFile, new TypeToken<List<Project>>() {});
        Map<String, List<DagData>> processDefinitions = new HashMap<>();
        for (Project project : projects) {
            processDefinitions.put(project.getName(),
                readJsonFiles(processDefinitionDir(project.getName()), new TypeToken<List<DagData>>() {}));
        }
        dolphinSchedulerPackage.setProjects(projects);
        dolphinSchedulerPackage.setProcessDefinitions(processDefinitions);
        dolphinSchedulerPackage.setDatasources(readJsonFiles(new File(packageRoot, "datasource"), new TypeToken<List<DataSource>>() {}));
        dolphinSchedulerPackage.setResources(readJsonFile(new File(packageRoot, "resource/resources.json"), new TypeToken<List<ResourceComponent>>() {}));
        dolphinSchedulerPackage.setUdfFuncs(readJsonFiles(new File(packageRoot, "udfFunction"), new TypeToken<List<UdfFunc>>() {}));
    }
}
