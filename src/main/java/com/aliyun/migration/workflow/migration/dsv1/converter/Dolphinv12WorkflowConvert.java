/*
 * Converts a DolphinScheduler v1 export package into a workflow project package. It takes the
 * first project, the datasources, the file resources (flattened out of their directory tree), the
 * UDFs linked to those files, and every process definition. `convert` drives the whole run and
 * calls one private helper per source type. Resources and functions are converted before workflows
 * because the first workflow receives both lists. Within each workflow, nodes are built first and
 * then wired to their children from the connection list, which is also copied out as a flat
 * relation list.
 */
package com.aliyun.migration.workflow.migration.dsv1.converter;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.Project;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.ProcessMeta;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.TaskNode;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.TaskNodeConnect;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.UdfFunc;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.datasource.DataSource;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.entity.Property;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.entity.ResourceInfo;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.enums.DbType;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.task.shell.ShellParameters;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.task.sql.SqlParameters;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no state except the shared static logger, so each call to `convert` works only on the
 * package it is given.
 */
public class Dolphinv12WorkflowConvert {

    private static final Logger log = LoggerFactory.getLogger(Dolphinv12WorkflowConvert.class);

    /**
     * convert DolphinScheduler tp bwm workflow package
     * @param dolphinSchedulerPackage
     * @return
     */
    public WorkflowProjectPackage convert(DolphinSchedulerPackage dolphinSchedulerPackage) {
        // A null package yields null rather than an empty result, so callers must check the return
        // value.
        if (Objects.isNull(dolphinSchedulerPackage)) {
            log.warn("DolphinSchedulerPackage is null");
            return null;
        }
        WorkflowProjectPackage workflowProjectPackage = new WorkflowProjectPackage();
        //设置根路径
        workflowProjectPackage.setFilePath(dolphinSchedulerPackage.getPackageRoot()
            .getAbsolutePath());

        // Only the first project is converted, so the package must hold at least one project. Any
        // further projects are ignored.
        List<Project> projects = dolphinSchedulerPackage.getProjects();
        Project project = projects.get(0);
        // The project is deep-copied before conversion, and `requireNonNull` makes a null copy
        // fail here with a `NullPointerException` instead of later inside `convertProject`.
        Project projectCopy = BwmJsonUtil.deepCopy(project, Project.class);

        WorkflowProject workflowProject = convertProject(Objects.requireNonNull(projectCopy));
        workflowProjectPackage.setWorkflowProject(workflowProject);

        List<DataSource> datasources = dolphinSchedulerPackage.getDatasources();
        // Datasources are always set to a list, which is empty when the source has none, so
        // readers never see null.
        if (!CollectionUtils.isEmpty(datasources)) {
            List<WorkflowDatasource> datasourceList = datasources.stream()
                .map(this::convertDataSource).collect(Collectors.toList());

            workflowProjectPackage.setDatasources(datasourceList);
        } else {
            // Same empty-list default as above, used when the package has no datasources.
            workflowProjectPackage.setDatasources(new ArrayList<>());
        }
        // GET RESOURCE INFO ,TRANSFOR WORKFLOWFILERESOURCE RESOURCE
        List<ResourceInfo> resources = dolphinSchedulerPackage.getResources();
        // The list is filled by recursive `convertResource` calls with an empty root. Each path
        // therefore starts with "/resource/" until the package root is prefixed below.
        List<WorkflowFileResource> resourceList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(resources)) {
            resources.forEach(x -> convertResource(x, resourceList, ""));

            // The package root `File` is joined by plain string concatenation. Example: root
            // "/tmp/pkg" plus "/resource/udf/a.jar" gives "/tmp/pkg/resource/udf/a.jar".
            resourceList.forEach(
                x -> x.setPath(dolphinSchedulerPackage.getPackageRoot() + x.getPath()));

        }
        // set workflowProjectPackage resource
        workflowProjectPackage.setFiles(resourceList);

        //TRANSFOR STADARD UDFS
        List<UdfFunc> udfFuncs = dolphinSchedulerPackage.getUdfFuncs();
        List<WorkflowFunctionResource> functionResources = new ArrayList<>();
        if (!CollectionUtils.isEmpty(udfFuncs)) {
            // Each function's `fileResources` first holds its resource id as a string, set by
            // `convertUdfFunc`. The loop below swaps it for the matching file's name.
            functionResources = udfFuncs.stream().map(this::convertUdfFunc)
                .collect(Collectors.toList());

            //MATCH UDFS AND RESOURCE
            for (WorkflowFunctionResource functionResource : functionResources) {

                // This is a linear scan in which the first file whose id equals the stored id
                // wins. Example: a UDF with resourceId 7 holds "7", and a file with id "7" named
                // "udf.jar" turns it into "udf.jar". With no match, the id string stays.
                for (WorkflowFileResource fileResource : resourceList) {
                    if (fileResource.getId().equals(functionResource.getFileResources())) {
                        functionResource.setFileResources(fileResource.getName());
                        break;
                    }
                }

            }

        }
        //SET DOLPHIN UDFS
        workflowProjectPackage.setFunctions(functionResources);
        //TRANSFROM DOLPHIN EXPORT WORKFLOW
        List<ProcessMeta> processMetaList = new ArrayList<>();
        // A null definitions map yields no workflows. Map keys are ignored, and every list value
        // is merged into one flat list.
        Map<String, List<ProcessMeta>> map = Optional.ofNullable(
                dolphinSchedulerPackage.getProcessDefinitions())
            .orElse(new HashMap<>());
        map.values().forEach(processMetaList::addAll);
        List<Workflow> workflowList = processMetaList.stream().map(x -> {
            //TRANSFROM DOLPHIN NODE AND ATTACH TO WORKFLOW
            Workflow workflow = convertWorkflow(workflowProject, x);
            //SAVE DOLPHIN  WORKFLOW TRIGGER AND  ATTACH TO WORKFLOW
            WorkflowTrigger workflowTrigger = convertTrigger(x);
            // The trigger only gets its project and workflow ids here because `convertTrigger`
            // sees only the `ProcessMeta`, not the converted workflow.
            workflowTrigger.setProjectId(workflowProject.getProjectId());
            workflowTrigger.setProjectName(workflowProject.getName());
            workflowTrigger.setWorkflowId(workflow.getWorkflowId());
            workflowTrigger.setWorkflowName(workflow.getWorkflowName());
            workflow.setTriggers(Collections.singletonList(workflowTrigger));
            //SAVE DOLPHIN OTHER CUSTOM SET INTO WORKFLOW
            if (workflow.getCustomProperties() == null) {
                workflow.setCustomProperties(new HashMap<>());
            }
            workflow.getCustomProperties()
                .put("scheduleReleaseState", x.getScheduleReleaseState());
            workflow.getCustomProperties()
                .put("releaseState", x.getScheduleReleaseState());
            //SAVE DOLPHIN NODE RELATION TO WORKFLOW
            List<RelationPackage> relationPackages = dealNodeRelation(
                x.getProcessDefinitionConnects());
            // The flat relation list repeats, as from/to ids, the same edges that
            // `convertWorkflow` already wired into node children.
            workflow.setNodeRelations(relationPackages);
            workflow.setProjectId(workflowProject.getProjectId());
            return workflow;
        }).collect(Collectors.toList());
        // SET ALL FILE DEPEND TO THE FIRST WORKFLOW ,IF LIST QUALIFY >0
        if (!workflowList.isEmpty()) {
            workflowList.get(0).setFiles(resourceList);
            workflowList.get(0).setFunctions(functionResources);
        }
        workflowProjectPackage.setWorkflowList(workflowList);
        return workflowProjectPackage;
    }

    /**
     * DEAL NODE POST AND PRE
     *
     * @param processDefinitionConnects
     * @return
     */
    private List<RelationPackage> dealNodeRelation(
        List<TaskNodeConnect> processDefinitionConnects) {

        // A null connection list gives an empty relation list. Each connection yields exactly one
        // NODE relation, and duplicate connections are kept as duplicates.
        return Optional.ofNullable(processDefinitionConnects).orElse(new ArrayList<>()).stream().map(
            x -> {
                String endPointSourceId = x.getEndPointSourceId();
                String endPointTargetId = x.getEndPointTargetId();
                return RelationPackage.builder()
                    .from(endPointSourceId)
                    .to(endPointTargetId)
                    .reType(RelationPackage.ReType.NODE)
                    .build();
            }).collect(Collectors.toList());

    }

    /**
     * CONVERT DOLPHIN DATASOURCE TO BWM DATASOURCE
     */

    private WorkflowDatasource convertDataSource(DataSource datasource) {

        WorkflowDatasource resDatasource = new WorkflowDatasource();
        // The numeric id is turned into a string, for example 12 becomes "12".
        resDatasource.setDatasourceId(Integer.toString(datasource.getId()));
        resDatasource.setName(datasource.getName());
        resDatasource.setType(datasource.getType().getDescp());
        // parse the connection params JSON into a map
        String connectionParams = datasource.getConnectionParams();

        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        // `connectionParams` is read as a generic JSON object into the custom properties. A parse
        // failure is only logged, and the datasource is still returned without custom properties.
        try {
            Map<String, Object> map = GsonUtils.defaultGson.fromJson(connectionParams, type);
            resDatasource.setCustomProperties(map);
        } catch (Exception e) {
            log.error("map.convert.error", e);
        }

        return resDatasource;
    }

    /**
     * DEAL FILE RESOURCE SECTION
     *
     * @param resourceInfo
     * @param resourceList
     */
    private void convertResource(ResourceInfo resourceInfo,
        List<WorkflowFileResource> resourceList, String resourceRootPath) {
        // A directory with children is not emitted itself; only its descendants are. The root path
        // is passed on unchanged, so nested paths come from each entry's full name, not from the
        // tree depth. A directory with no children falls through and is emitted like a file.
        if (resourceInfo.getDirectory() != null && resourceInfo.getDirectory() && resourceInfo
            .getChildren().size() > 0) {
            resourceInfo.getChildren()
                .forEach(x -> convertResource(x, resourceList, resourceRootPath));

            return;
        }

        WorkflowFileResource workflowFileResource = new WorkflowFileResource();
        workflowFileResource.setId(Integer.toString(resourceInfo.getId()));

        workflowFileResource.setFileId(resourceInfo.getIdValue());
        workflowFileResource.setName(resourceInfo.getName());

        // When the full name ends with the name, the folder is the full name minus that suffix.
        // Example: full name "udf/a.jar" and name "a.jar" give folder "udf/" and path
        // "/resource/udf/a.jar".
        if (resourceInfo.getFullName().endsWith(resourceInfo.getName())) {

            workflowFileResource.setFolder(resourceInfo.getFullName()
                .substring(0, resourceInfo.getFullName().length() - resourceInfo.getName()
                    .length()));
            workflowFileResource.setPath(
                resourceRootPath + "/resource" + "/" + resourceInfo.getFullName());
        } else {
            // Otherwise the folder is empty and the path uses the bare name, for example
            // "/resource/a.jar".
            workflowFileResource.setFolder("");
            workflowFileResource.setPath(
                resourceRootPath + "/resource" + "/" + resourceInfo.getName());
        }

        workflowFileResource.setDescription(resourceInfo.getDescription());
        workflowFileResource.setFileType(resourceInfo.getType());
        resourceList.add(workflowFileResource);

    }

    /**
     * convert DolphinScheduler udfs
     *
     * @param udfFunc
     * @return
     */
    private WorkflowFunctionResource convertUdfFunc(UdfFunc udfFunc) {

        WorkflowFunctionResource wr = new WorkflowFunctionResource();
        // The id is kept as a string so that `convert` can compare it with file resource ids.
        wr.setId(Integer.toString(udfFunc.getId()));
        wr.setClassName(udfFunc.getClassName());
        wr.setName(udfFunc.getFuncName());
        wr.setArgumentsDescription(udfFunc.getArgTypes());
        wr.setType(udfFunc.getType().getDescp());
        // Only the resource id is stored here. `convert` later swaps it for the matched file's
        // name.
        wr.setFileResources(String.valueOf(udfFunc.getResourceId()));
        wr.setUsageExample(udfFunc.getDescription());
        return wr;
    }

    /**
     * convert DolphinScheduler project
     *
     * @param project
     * @return
     */
    private WorkflowProject convertProject(Project project) {
        WorkflowProject workflowProject = new WorkflowProject();
        // The numeric project id becomes a string, and every workflow, node and trigger copies it.
        workflowProject.setProjectId(String.valueOf(project.getId()));
        workflowProject.setName(project.getName());

        workflowProject.setDescription(project.getDescription());

        return workflowProject;
    }

    /**
     * convert DolphinScheduler workflow
     *
     * @param workflowProject
     * @param processMeta
     * @return
     */
    private Workflow convertWorkflow(WorkflowProject workflowProject, ProcessMeta processMeta) {
        Workflow workflow = new Workflow();

        // Without a definition id, the definition name doubles as the workflow id. Nodes take
        // their `workflowId` from this value.
        if (Objects.isNull(processMeta.getProcessDefinitionId())) {
            workflow.setWorkflowId(processMeta.getProcessDefinitionName());
        } else {
            workflow.setWorkflowId(String.valueOf(processMeta.getProcessDefinitionId()));
        }

        workflow.setWorkflowName(processMeta.getProcessDefinitionName());

        workflow.setProjectId(workflowProject.getProjectId());

        workflow.setProjectName(processMeta.getProjectName());
        //GET GLOBAL PARAMS
        List<Property> globalParams = processMeta.getProcessDefinitionJson().getGlobalParams();
        //GET ALL TASK NODE
        List<TaskNode> tasks = processMeta.getProcessDefinitionJson().getTasks();
        //GLBUAL PARAMS ATTCH TO NODE
        Map<String, Object> parammap = new HashMap<>();
        // `Map.put` overwrites, so if a global property name repeats, the last value wins.
        globalParams.forEach(x -> parammap.put(x.getProp(), x.getValue()));
        //    CONVERT DOLPHIN NOE TO BWM WORKFLOW NOD,AND CARRY GLOBAL PARAMS AND MAKE UP NODE FILE .SHIP RELATION
        List<WorkflowNode> workflowNodes = tasks.stream().map(x -> {
            WorkflowNode workflowNode = convertNode(workflow, x);
            Map<String, Object> nodeParams = new HashMap<>(parammap);
            nodeParams.putAll(workflowNode.getParamMap());
            workflowNode.setParamMap(nodeParams);
            return workflowNode;
        }).collect(Collectors.toList());

        workflow.setWorkflowNodes(workflowNodes);

        // `Collectors.toMap` throws an `IllegalStateException` if two nodes share a node id.
        // Children lookups below depend on this map.
        Map<String, WorkflowNode> nodeMap = workflowNodes.stream()
            .collect(Collectors.toMap(WorkflowNode::getNodeId, x -> x));
        List<TaskNodeConnect> processDefinitionConnects = processMeta.getProcessDefinitionConnects();
        // Targets are appended to the source node's existing children list, and a null or empty
        // list is replaced by a new one. A repeated connection adds the same child twice.
        processDefinitionConnects.forEach(x -> {
            String endPointSourceId = x.getEndPointSourceId();
            String endPointTargetId = x.getEndPointTargetId();

            // A connection whose source id matches no node still runs. An unknown target id adds no
            // child.
            WorkflowNode sourceNode = nodeMap.get(endPointSourceId);
            List<WorkflowNode> children = new ArrayList<>();
            if (!Objects.isNull(sourceNode)) {
                children = sourceNode.getChildren();
            }
            if (CollectionUtils.isEmpty(children)) {
                children = new ArrayList<>();
            }
            WorkflowNode targetNode = nodeMap.get(endPointTargetId);
            if (!Objects.isNull(targetNode)) {
                children.add(targetNode);
            }
            if (!Objects.isNull(sourceNode)) {
                sourceNode.setChildren(children);
            }
        });
        return workflow;
    }

    /**
     * convert DolphinScheduler workflow trigger
     *
     * @param processMeta
     * @return
     */
    private WorkflowTrigger convertTrigger(ProcessMeta processMeta) {
        String scheduleCrontab = processMeta.getScheduleCrontab();
        String scheduleEndTime = processMeta.getScheduleEndTime();
        String scheduleStartTime = processMeta.getScheduleStartTime();

        WorkflowTrigger workflowTrigger = new WorkflowTrigger();
        // Start and end times must match "yyyy-MM-dd HH:mm:ss". Any other format throws a
        // `DateTimeParseException`, which is not caught here and stops the whole conversion.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        // A null end time leaves the trigger without an end. The same rule applies to the start
        // time below.
        if (Objects.nonNull(scheduleEndTime)) {
            workflowTrigger.setEndTime(LocalDateTime.parse(scheduleEndTime, formatter));
        }

        if (Objects.nonNull(scheduleStartTime)) {
            workflowTrigger.setStartTime(LocalDateTime.parse(scheduleStartTime, formatter));
        }

        workflowTrigger.setCron(scheduleCrontab);

        workflowTrigger.setProjectName(processMeta.getProjectName());

        // The trigger name comes from the schedule warning group name, not from the workflow name.
        workflowTrigger.setName(processMeta.getScheduleWarningGroupName());
        return workflowTrigger;
    }

    /**
     * convert DolphinScheduler node
     *
     * @param workflow
     * @param taskNode
     * @return
     */
    private WorkflowNode convertNode(Workflow workflow, TaskNode taskNode) {
        WorkflowNode workflowNode = new WorkflowNode();
        workflowNode.setProjectId(workflow.getProjectId());
        workflowNode.setProjectName(workflow.getProjectName());
        workflowNode.setWorkflowId(workflow.getWorkflowId());
        workflowNode.setWorkflowName(workflow.getWorkflowName());
        // The node id is the task id, and it must match the endpoint ids in the connections for
        // children and relations to link up.
        workflowNode.setNodeId(taskNode.getId());
        workflowNode.setNodeName(taskNode.getName());
        workflowNode.setNodeType(taskNode.getType().name());
        // Priority is stored as the enum's code, not its name.
        workflowNode.setPriority(taskNode.getTaskInstancePriority().getCode());

        // The raw params JSON is the default script. Only SQL and SHELL tasks overwrite it below;
        // other types keep the JSON as is.
        workflowNode.setScript(taskNode.getParams());
        // The task type is matched by enum name, ignoring case.
        if (taskNode.getType().name().equalsIgnoreCase("SQL")) {

            SqlParameters parameter = GsonUtils.fromJsonString(taskNode.getParams(),
                TypeToken.get(SqlParameters.class).getType());
            // The params are parsed a second time as `SqlParameters` to read the database type.
            // The script becomes the bare "sql" field via `extract`.
            DbType type = parameter.getType();
            workflowNode.setDbType(type.name());
            workflowNode.setScript((extract(taskNode.getParams())));

            // Local params are merged into the node map and created on demand. `convertWorkflow`
            // then lays these over the global params.
            if (parameter.getLocalParams() != null) {
                if (workflowNode.getParamMap() == null) {
                    workflowNode.setParamMap(new HashMap<>());
                }
                workflowNode.getParamMap().putAll(parameter.getLocalParametersMap());
            }
        } else if (taskNode.getType().name().equalsIgnoreCase("SHELL")) {

            // Shell params give local params, referenced resources and the raw script.
            ShellParameters parameter = GsonUtils.fromJsonString(taskNode.getParams(),
                TypeToken.get(ShellParameters.class).getType());

            if (parameter.getLocalParams() != null) {
                if (workflowNode.getParamMap() == null) {
                    workflowNode.setParamMap(new HashMap<>());
                }
                workflowNode.getParamMap().putAll(parameter.getLocalParametersMap());
            }
            // Each referenced resource becomes a file entry that carries only its `res` value as
            // the name. Ids, paths and folders stay unset and are not matched against the package
            // files.
            if (parameter.getResourceList() != null) {
                if (workflowNode.getFiles() == null) {
                    workflowNode.setFiles(new ArrayList<>());
                }
                for (ResourceInfo nodeResourceInfo : parameter.getResourceList()) {
                    WorkflowFileResource nodeFileResource = new WorkflowFileResource();
                    nodeFileResource.setName(nodeResourceInfo.getRes());
                    workflowNode.getFiles().add(nodeFileResource);
                }
            }
            // The raw script replaces the params JSON, and the script path is set to the ".sh"
            // suffix.
            workflowNode.setScript(parameter.getRawScript());
            workflowNode.setScriptPath(".sh");
        }
        return workflowNode;
    }

    /**
     * returns the "sql" field of the task params JSON, or the params themselves when it is blank or unparsable
     */
    private String extract(String param) {
        // Examples: '{"sql":"select 1"}' returns "select 1", while '{"sql":""}' or a non-JSON
        // string returns the input unchanged. Failures are logged, not rethrown.
        try {
            JSONObject jsonObject = JSON.parseObject(param);
            String sql = jsonObject.getString("sql");
            if (!StringUtils.isBlank(sql)) {
                return sql;
            }
            return param;
        } catch (Exception e) {
            log.error("extract sql error ", e);
            return param;
        }
    }
}
