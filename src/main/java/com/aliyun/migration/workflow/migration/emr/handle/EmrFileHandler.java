/*
 * Turns a local project export into a DolphinScheduler package, converts it into a workflow
 * project package, and can add data sources and resource files fetched from the EMR workflow web
 * service. init parses the JSON file, writes a temporary package directory next to it, loads that
 * directory into dolphinSchedulerPackage and deletes it again. read then converts that package and
 * copies the project parameters into every workflow. When the reader data source carries cookie,
 * region and projectId, read also downloads resources into a "resource" folder beside the export.
 * init must run before read, because read uses the package and parameters that init sets.
 */
package com.aliyun.migration.workflow.migration.emr.handle;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.service.DolphinSchedulerV3PackageLoader;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.DagData;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.DataSource;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.Project;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.ResourceComponent;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.UdfFunc;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.dsv3.converter.Dolphinv32WorkflowConverter;
import com.aliyun.migration.workflow.migration.emr.tools.EmrWebGetter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmrFileHandler {

    private static final Logger log = LoggerFactory.getLogger(EmrFileHandler.class);

    protected Datasource scheduleDataSource;
    protected TaskContext taskContext;


    /**
     * Set by init from the loaded package directory and consumed by read; it stays null until init
     * succeeds.
     */
    protected DolphinSchedulerPackage<Project, DagData, DataSource, ResourceComponent, UdfFunc> dolphinSchedulerPackage;

    private Dolphinv32WorkflowConverter converter = new Dolphinv32WorkflowConverter();

    /**
     * Parameter name to value pairs from the export's projectParameterList; init fills it and read
     * copies it into each workflow's custom properties.
     */
    private Map<String, Object> projectParam;

    public EmrFileHandler (Datasource scheduleDataSource, TaskContext taskContext) {
        this.scheduleDataSource = scheduleDataSource;
        this.taskContext = taskContext;
    }

    public void init() {
        Map<String, String> properties = scheduleDataSource.getProperties();
        // The export path comes from the data source property "source-file-path"; without it the
        // relative "project.json" is resolved against the process working directory.
        String projectDefinitionFilePath = properties.getOrDefault("source-file-path", "project.json");

        File projectDefinitionFile = new File(projectDefinitionFilePath);
        if (!projectDefinitionFile.exists()){
            dolphinSchedulerPackage = new DolphinSchedulerPackage();
            throw new IllegalArgumentException("EmrFileHandler init error,file not exist,filePath:" + projectDefinitionFilePath);
        }

        File dolphinPackageFilePath = null;
        try {
            String projectDefinitionRawScript = FileUtils.readFileToString(projectDefinitionFile);

            JSONObject projectDefinition = JSONObject.parseObject(projectDefinitionRawScript);
            // The export must hold a "project" object with a "name" and a "dagDataSchedules"
            // array; the name becomes the package directory name and a path segment below it.
            String projectName = projectDefinition.getJSONObject("project").getString("name");
            String processDefinition         = projectDefinition.getJSONArray("dagDataSchedules").toJSONString();
            // The single project object is wrapped in a one-element array, so projects.json has
            // the same list shape as the other page files.
            String projects         = JSONArray.of(projectDefinition.getJSONObject("project")).toJSONString();
            projectParam= new HashMap<>();
            // Parameters are read only when the list exists and is non-empty; if a name appears
            // twice, the later entry's value replaces the earlier one in the map.
            if(projectDefinition.containsKey("projectParameterList")&&!projectDefinition.getJSONArray("projectParameterList").isEmpty()){
                projectDefinition.getJSONArray("projectParameterList").stream().forEach(item ->{
                   JSONObject jsonObject = (JSONObject) item;
                     projectParam.put(jsonObject.getString("paramName"),jsonObject.get("paramValue"));
                });
            }


            File rootDir = projectDefinitionFile.getParentFile();
            File pkgDir = new File(rootDir, projectName);
            // A directory with the project's name next to the export is wiped first, so files from
            // an earlier run cannot mix into the new package.
            if(pkgDir.exists()){
                FileUtils.deleteDirectory(pkgDir);
            }
            FileUtils.forceMkdir(pkgDir);
            FileUtils.forceMkdir(new File(pkgDir, "datasource"));
            FileUtils.forceMkdir(new File(pkgDir, "projects"));
            FileUtils.forceMkdir(new File(pkgDir, "projects/"+projectName));
            FileUtils.forceMkdir(new File(pkgDir, "projects/"+projectName+"/processDefinition"));

            FileUtils.forceMkdir(new File(pkgDir, "resource"));
            FileUtils.forceMkdir(new File(pkgDir, "udfFunction"));

            // All dagDataSchedules land in one first page file; data source, resource and UDF
            // lists are written as empty arrays, so this package brings only projects and process
            // definitions.
            FileUtils.writeStringToFile(new File(pkgDir, "projects/"+projectName+"/processDefinition/process_definitions_page_1.json"), processDefinition);
            FileUtils.writeStringToFile(new File(pkgDir, "projects.json"), projects);
            FileUtils.writeStringToFile(new File(pkgDir, "datasource/datasource_page_1.json"), "[]");
            FileUtils.writeStringToFile(new File(pkgDir, "resource/resources.json"), "[]");
            // The package is labelled as version 3.2.0, which the V3 loader and the 3.2 converter
            // used by read work on.
            FileUtils.writeStringToFile(new File(pkgDir, "package_info.json"), "{\"version\":\"3.2.0\"}");
            FileUtils.writeStringToFile(new File(pkgDir, "udfFunction/udf_function_page_1.json"), "[]");

            // This is the same directory as pkgDir; it is assigned only after every file above has
            // been written.
            dolphinPackageFilePath = new File(rootDir,projectName);
        }catch (Exception e){
            throw new IllegalStateException("EmrFileHandler init error,filePath:" + projectDefinitionFilePath, e);
        }



        if (null != dolphinPackageFilePath){
            DolphinSchedulerV3PackageLoader loader = new DolphinSchedulerV3PackageLoader(dolphinPackageFilePath);
            try {
                loader.loadPackage();
                dolphinSchedulerPackage =  loader.getDolphinSchedulerPackage();
                // Once it is loaded, the temporary directory is removed and only the in-memory
                // package is kept; if loading fails, the exception goes up and the directory stays
                // on disk.
                FileUtils.deleteQuietly(dolphinPackageFilePath);
            } catch (Exception e) {
                throw new IllegalStateException("EmrFileHandler init error,filePath:" + projectDefinitionFilePath, e);
            }
        }

        log.info("EmrFileHandler init");
    }

    public  WorkflowProjectPackage read() {
        log.info("EmrFileHandler read");
        // Converts the package loaded by init; calling read before init passes a null package to
        // the converter.
        WorkflowProjectPackage projectPackage= converter.convert(dolphinSchedulerPackage);
        if(projectParam!=null&&!projectParam.isEmpty()&&projectPackage.getWorkflowList()!=null&&!projectPackage.getWorkflowList().isEmpty()){
            projectPackage.getWorkflowList().forEach(x->{
                if(x.getCustomProperties()==null){
                    x.setCustomProperties      (new HashMap<>());
                }
                // Every project parameter is put into each workflow's custom properties and
                // overwrites a custom property that already has the same key.
                projectParam.forEach(x.getCustomProperties()::put);
            });
        }
        // The web fetch runs only when all three keys are present; "endpoint" is optional and
        // passes null when absent, which makes the client fall back to its default host.
        if (taskContext.getReaderDatasource().getProperties()!=null&&
                taskContext.getReaderDatasource().getProperties().containsKey("cookie")&&
                taskContext.getReaderDatasource().getProperties().containsKey("region")&&
                taskContext.getReaderDatasource().getProperties().containsKey("projectId")){
            Map<String, String> properties = scheduleDataSource.getProperties();
            String projectDefinitionFilePath = properties.getOrDefault("source-file-path", "project.json");
            File projectDefinitionFile = new File(projectDefinitionFilePath);
            // Resources are saved in a "resource" folder beside the export file, e.g.
            // "/data/project.json" gives "/data/resource".
            File resourceTempDir = new File(projectDefinitionFile.getParentFile(),"resource");

            try {
                EmrWebGetter emrWebGetter = new EmrWebGetter(taskContext.getReaderDatasource().getProperties().get("projectId"),
                        taskContext.getReaderDatasource().getProperties().get("region"),
                        taskContext.getReaderDatasource().getProperties().get("cookie"),
                        resourceTempDir.getAbsolutePath(),
                        taskContext.getReaderDatasource().getProperties().get("endpoint"));
                // Data sources are fetched before the resource folder is reset; the package's data
                // sources are replaced, not merged.
                projectPackage.setDatasources(emrWebGetter.getDatasourceList());
                if (resourceTempDir.exists()){
                    // Clearing and recreating the folder makes sure only files from this download
                    // are present.
                    FileUtils.forceDelete(resourceTempDir);
                }
                FileUtils.forceMkdir(resourceTempDir);
                projectPackage.setFiles(emrWebGetter.getResourceList());

                // Each workflow gets its own deep copy of every file record, so a change to one
                // workflow's files does not affect another workflow or the package-level list.
                projectPackage.getWorkflowList().forEach(x->{
                    x.setFiles(new ArrayList<>());
                    for(WorkflowFileResource file:projectPackage.getFiles()){
                        x.getFiles().add(BwmJsonUtil.deepCopy(file,WorkflowFileResource.class));
                    }
                });
            }catch (Exception e){
                // Any failure while fetching data sources, downloading resources or copying file
                // records ends the read with this exception.
                throw new IllegalStateException("EmrFileHandler get resource error: " + e.getMessage(), e);
            }

        }
        return projectPackage;
    }


}
