/*
 * Converts an exported DolphinScheduler 3.x package into the migration model: one project,
 * datasources, file resources, UDF functions, and workflows with nodes, node relations and
 * triggers. convert drives the run, mapping each part and building one Workflow per DagData
 * through convertWorkflow, which in turn uses convertNode, dealNodeRelation and convertTrigger.
 * completeNodeDatasourceInfo runs last over the finished package. It adds datasource details to
 * DataX, SeaTunnel and SQL nodes, and it reads the SQL_PARAM property that extractSql stored
 * during node conversion, so it must follow workflow building. Apart from the logger the class
 * keeps no state, and each convert call builds a fresh package.
 */
package com.aliyun.migration.workflow.migration.dsv3.converter;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.DagData;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.ProcessTaskRelation;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.Schedule;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.TaskDefinition;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.DataSource;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.Project;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.ResourceComponent;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.UdfFunc;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.enums.Flag;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.common.transform.di.seatunnel.utils.SeatunnelUtils;
import com.aliyun.migration.workflow.migration.common.type.DolphinV3NodeType;
import com.aliyun.migration.workflow.migration.common.utils.BwmCommonUtil;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.common.utils.MD5Util;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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

public class Dolphinv32WorkflowConverter {
    private static final Logger log = LoggerFactory.getLogger(Dolphinv32WorkflowConverter.class);

    /**
     * Only the first project in the package is read, so an empty project list fails on get(0), and
     * a null copy fails requireNonNull before anything else is converted.
     */
    public WorkflowProjectPackage convert(DolphinSchedulerPackage<Project, DagData, DataSource, ResourceComponent, UdfFunc> aPackage) {
        WorkflowProjectPackage workflowProjectPackage = new WorkflowProjectPackage();
        workflowProjectPackage.setFilePath(aPackage.getPackageRoot().getAbsolutePath());
        Project project = BwmJsonUtil.deepCopy(aPackage.getProjects().get(0), Project.class);
        workflowProjectPackage.setWorkflowProject(convertProject(Objects.requireNonNull(project)));

        List<DataSource> datasources = aPackage.getDatasources();

        // A null datasource list becomes an empty list rather than null, so
        // completeNodeDatasourceInfo still runs and can derive dbType for custom DataX and
        // SeaTunnel nodes.
        List<WorkflowDatasource> datasourceList = Optional.ofNullable(datasources).orElse(new ArrayList<>()).stream().map(this::convertDataSource).collect(Collectors.toList());

        workflowProjectPackage.setDatasources(datasourceList);
        List<ResourceComponent> resources = aPackage.getResources();
        List<WorkflowFileResource> resourceList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(resources)) {
            // Resource paths are first built with an empty root and then prefixed with the package
            // root's string form; for example, a file whose fullName is "dir/a.sql" gets
            // "/resource/dir/a.sql" and then "<root>/resource/dir/a.sql".
            resources.forEach(x -> {
                convertResource(x, resourceList, "");
            });
            resourceList.forEach(x -> {
                x.setPath(aPackage.getPackageRoot() + x.getPath());
            });
        }
        workflowProjectPackage.setFiles(resourceList);
        List<UdfFunc> functions = aPackage.getUdfFuncs();
        // Unlike datasources, the UDF list is streamed directly, so the package must supply a
        // non-null list here.
        List<WorkflowFunctionResource> functionList =
            functions.stream().map(this::convertUdfFunc).collect(Collectors.toList());
        workflowProjectPackage.setFunctions(functionList);
        List<DagData> dags = new ArrayList<>();
        // Each map value is a list of DAGs; they are flattened in the map's iteration order, and
        // that order decides which workflow comes first and receives the files.
        aPackage.getProcessDefinitions().values().forEach(dags::addAll);
        List<Workflow> workflowList = dags.stream().map(x -> {
            Workflow workflow = convertWorkflow(x);
            // Every workflow receives the same function list instance instead of its own copy.
            workflow.setFunctions(functionList);
            return workflow;
        }).collect(Collectors.toList());

        // Files are attached only to the first workflow; with no DAGs at all there is none.
        if (!workflowList.isEmpty()) {
            workflowList.get(0).setFiles(resourceList);
        }
        workflowProjectPackage.setWorkflowList(workflowList);

        // This must run after setWorkflowList, because it walks the workflows stored on the
        // package, not the local list.
        completeNodeDatasourceInfo(workflowProjectPackage);

        return workflowProjectPackage;

    }

    /**
     * 补充节点的数据源信息，例如：dbType，datasource等
     */
    private void completeNodeDatasourceInfo(WorkflowProjectPackage workflowProjectPackage) {

        List<WorkflowDatasource> datasourceList = workflowProjectPackage.getDatasources();
        // An empty list still lets custom DataX and SeaTunnel nodes get their dbType from the script.
        if (datasourceList == null) {
            return;
        }

        if (workflowProjectPackage.getWorkflowList() == null || workflowProjectPackage.getWorkflowList().isEmpty()) {
            return;
        }

        workflowProjectPackage.getWorkflowList().forEach(wf -> {
            if (wf.getWorkflowNodes() == null || wf.getWorkflowNodes().isEmpty()) {
                return;
            }
            wf.getWorkflowNodes().forEach(node -> {
                // Node types are matched case-sensitively against the enum names here, while
                // convertNode dispatches with equalsIgnoreCase.
                if (node.getNodeType().equals(DolphinV3NodeType.DATAX.name())) {
                    JSONObject dataxJson = JSONObject.parseObject(node.getScript());
                    // A customConfig of 0 means the script names the source and target by
                    // datasource id; any other value takes the branch that reads a raw DataX job
                    // from the "json" field.
                    if (dataxJson.getObject("customConfig", Integer.class) == 0) {
                        String sourceDbType = "";
                        String sourceDbName = "";
                        String targetDbType = "";
                        String targetDbName = "";
                        for (WorkflowDatasource ds : datasourceList) {
                            // The id is compared as both Long and String; because
                            // convertDataSource stores ids as strings, the String form is the one
                            // that can match. The loop does not break, so if several datasources
                            // share an id, the last one wins.
                            if (ds.getDatasourceId().equals(dataxJson.getLong("dataSource")) || ds.getDatasourceId().equals(dataxJson.getString("dataSource"))) {
                                dataxJson.put("dataSourceInfo", JSONObject.from(ds));
                                sourceDbType = ds.getType();
                                sourceDbName = ds.getName();
                            }
                            if (ds.getDatasourceId().equals(dataxJson.getLong("dataTarget")) || ds.getDatasourceId().equals(dataxJson.getString("dataTarget"))) {
                                dataxJson.put("dataTargetInfo", JSONObject.from(ds));
                                targetDbType = ds.getType();
                                targetDbName = ds.getName();
                            }
                        }
                        // The script is rewritten even when nothing matched, so it is
                        // re-serialized without the info objects in that case.
                        node.setScript(dataxJson.toJSONString());
                        if (StringUtils.isNotBlank(sourceDbType) || StringUtils.isNotBlank(targetDbType)) {
                            // Both sides are always joined with a comma, so a match on the source
                            // only gives a value like "MYSQL,".
                            node.setDbType(sourceDbType + "," + targetDbType);
                        }
                        if (StringUtils.isNotBlank(sourceDbName) || StringUtils.isNotBlank(targetDbName)) {
                            if (node.getCustomProperties() == null) {
                                node.setCustomProperties(new HashMap<>());
                            }
                            // The datasource names use the same "source,target" form as dbType,
                            // with an empty side when that side was not found.
                            node.getCustomProperties().put("datasource", sourceDbName + "," + targetDbName);
                        }
                    } else {
                        try {
                            // Only the first entry of job.content is used. The "reader" or
                            // "writer" suffix is stripped from the plugin name, so "mysqlreader"
                            // becomes "mysql" and "hdfswriter" becomes "hdfs", giving dbType
                            // "mysql,hdfs".
                            JSONObject dataxRealJson = JSONObject.parseObject(dataxJson.getString("json"));
                            String sourceDbType = "";
                            String targetDbType = "";
                            if (dataxRealJson.containsKey("job") && dataxRealJson.getJSONObject("job").containsKey("content") && dataxRealJson.getJSONObject("job").getJSONArray("content").size() > 0) {
                                if (dataxRealJson.getJSONObject("job").getJSONArray("content").getJSONObject(0).containsKey("reader")) {
                                    sourceDbType = dataxRealJson.getJSONObject("job").getJSONArray("content").getJSONObject(0).getJSONObject("reader").getString("name");
                                    sourceDbType = sourceDbType.endsWith("reader") ? sourceDbType.substring(0, sourceDbType.length() - "reader".length()) : sourceDbType;
                                }
                                if (dataxRealJson.getJSONObject("job").getJSONArray("content").getJSONObject(0).containsKey("writer")) {
                                    targetDbType = dataxRealJson.getJSONObject("job").getJSONArray("content").getJSONObject(0).getJSONObject("writer").getString("name");
                                    targetDbType = targetDbType.endsWith("writer") ? targetDbType.substring(0, targetDbType.length() - "writer".length()) : targetDbType;
                                }
                            }

                            if (StringUtils.isNotBlank(sourceDbType) || StringUtils.isNotBlank(targetDbType)) {
                                node.setDbType(sourceDbType + "," + targetDbType);
                            }

                        } catch (Exception e) {
                            // Any parse or lookup failure is only logged, and the node keeps
                            // whatever dbType it had.
                            log.error("illegal.datax.error", e);
                        }

                    }
                } else if (node.getNodeType().equals(DolphinV3NodeType.SEATUNNEL.name())) {
                    try {
                        // The SeaTunnel config is taken from the script's rawScript field. The
                        // first source and first sink plugin_name are used as they are, without
                        // suffix stripping.
                        JSONObject jsonObject = SeatunnelUtils.getSeatunnelConfigJson(JSONObject.parseObject(node.getScript()).getString("rawScript"));
                        String sourceDbType = "";
                        String targetDbType = "";
                        if (jsonObject.containsKey("source")) {
                            sourceDbType = jsonObject.getJSONArray("source").getJSONObject(0).getString("plugin_name");
                        }
                        if (jsonObject.containsKey("sink")) {
                            targetDbType = jsonObject.getJSONArray("sink").getJSONObject(0).getString("plugin_name");
                        }
                        if (StringUtils.isNotBlank(sourceDbType) || StringUtils.isNotBlank(targetDbType)) {
                            node.setDbType(sourceDbType + "," + targetDbType);
                        }
                    } catch (Exception e) {
                        log.error("illegal.seatunnel.error", e);
                    }
                } else if (node.getNodeType().equals(DolphinV3NodeType.SQL.name())) {
                    // SQL_PARAM holds the original task-params JSON that extractSql saved before
                    // it replaced the script with plain SQL, so the datasource id must be read
                    // from there.
                    if (node.getCustomProperties() != null && node.getCustomProperties().containsKey("SQL_PARAM")) {
                        JSONObject sqlJson = JSONObject.parseObject((String) node.getCustomProperties().get("SQL_PARAM"));
                        String datasourceId = sqlJson.getString("datasource");
                        for (WorkflowDatasource ds : datasourceList) {
                            // Unlike the DataX branch, this stops at the first datasource whose
                            // string id matches.
                            if (ds.getDatasourceId().equals(datasourceId)) {
                                node.getCustomProperties().put("datasource", ds.getName());
                                break;
                            }
                        }
                    }
                }
            });
        });
    }

    /**
     * Maps one datasource and stringifies its int id, which later lookups compare against. If
     * connectionParams does not parse as a JSON object, the error is logged and the datasource is
     * still returned without custom properties.
     */
    private WorkflowDatasource convertDataSource(DataSource datasource) {
        WorkflowDatasource resDatasource = new WorkflowDatasource();
        resDatasource.setDatasourceId(Integer.toString(datasource.getId()));
        resDatasource.setName(datasource.getName());
        resDatasource.setType(datasource.getType().getDescp());
        String connectionParams = datasource.getConnectionParams();
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        try {
            Map<String, Object> map = GsonUtils.defaultGson.fromJson(connectionParams, type);
            resDatasource.setCustomProperties(map);
        } catch (Exception e) {
            log.error("map.convert.error", e);
        }
        return resDatasource;
    }

    /**
     * Recursively flattens the resource tree into resourceList. Directories contribute only
     * through their children, and an empty directory adds nothing. Files with the same full name
     * get the same MD5-based id and fileId.
     */
    private void convertResource(ResourceComponent resourceInfo, List<WorkflowFileResource> resourceList,
        String resourceRootPath) {
        if (resourceInfo.isDirctory()) {
            if (resourceInfo.getChildren().size() > 0) {
                resourceInfo.getChildren().forEach(x -> {
                    convertResource(x, resourceList, resourceRootPath); });
            } else {
                return;
            }
        } else {
            WorkflowFileResource workflowFileResource = new WorkflowFileResource();
            workflowFileResource.setId(MD5Util.getMD5(resourceInfo.getFullName()));
            workflowFileResource.setFileId(MD5Util.getMD5(resourceInfo.getFullName()));
            workflowFileResource.setName(resourceInfo.getName());
            // When the component has no name, the file name is used instead.
            if (workflowFileResource.getName() == null) {
                workflowFileResource.setName(resourceInfo.getFileName());
            }
            String fullName = resourceInfo.getFullName();
            // For absolute "file:/" names, everything up to and including the first "/resources/"
            // is dropped, or, failing that, the first "/udfs/". For example,
            // "file:/x/resources/dir/a.sql" becomes "dir/a.sql".
            if (fullName.startsWith("file:/")) {
                if (fullName.contains("/resources/")) {
                    fullName = fullName.substring(fullName.indexOf("/resources/") + "/resources/".length());
                } else if (fullName.contains("/udfs/")) {
                    fullName = fullName.substring(fullName.indexOf("/udfs/") + "/udfs/".length());
                }
            }
            // The folder is whatever precedes the file name: "dir/a.sql" with fileName "a.sql"
            // gives folder "dir/". If the name does not end with the file name, the folder is
            // empty and the path uses the file name alone.
            if (fullName.endsWith(resourceInfo.getFileName())) {
                workflowFileResource.setFolder(fullName.substring(0, fullName.length() - resourceInfo.getFileName().length()));
                workflowFileResource.setPath(resourceRootPath + "/resource/" + fullName);
            } else {
                workflowFileResource.setFolder("");
                workflowFileResource.setPath(resourceRootPath + "/resource/" + resourceInfo.getFileName());
            }
            workflowFileResource.setDescription(resourceInfo.getDescription());
            workflowFileResource.setFileType(resourceInfo.getType());
            resourceList.add(workflowFileResource);
        }
    }

    /**
     * Returns the text after the third '/' found at or after index 1, or "" if there are fewer.
     * For example, "a/b/c/d" has slashes at 1, 3 and 5 and gives "d". For "/a/b/c/d" the leading
     * slash is never counted, because the first search starts at index 1, so the slashes at 2, 4
     * and 6 give "d".
     */
    public static String getSubstringAfterThirdSlash(String str) {
        int count = 0;
        int index = 0;
        // The loop stops after three hits or when indexOf returns -1. The check after the loop
        // tells these two exits apart.
        while (count < 3 && index != -1) {
            index = str.indexOf('/', index + 1);
            if (index != -1) {
                count++;
            }
        }
        if (count == 3 && index != -1) {
            return str.substring(index + 1);
        }
        return "";
    }

    /**
     * The resource id and function id are stringified, the type comes from the enum's descp, and
     * the description is stored as the usage example.
     */
    private WorkflowFunctionResource convertUdfFunc(UdfFunc udfFunc) {
        WorkflowFunctionResource wr = new WorkflowFunctionResource();
        wr.setClassName(udfFunc.getClassName());
        wr.setName(udfFunc.getFuncName());
        wr.setArgumentsDescription(udfFunc.getArgTypes());
        wr.setType(udfFunc.getType().getDescp());
        wr.setFileResources(String.valueOf(udfFunc.getResourceId()));
        wr.setUsageExample(udfFunc.getDescription());
        wr.setFunctionId(String.valueOf(udfFunc.getId()));
        return wr;
    }

    private WorkflowProject convertProject(Project project) {
        WorkflowProject workflowProject = new WorkflowProject();
        // The project's numeric code, not its name, becomes the project id.
        workflowProject.setProjectId(String.valueOf(project.getCode()));
        workflowProject.setName(project.getName());
        workflowProject.setDescription(project.getDescription());
        return workflowProject;
    }

    private Workflow convertWorkflow(DagData dolphinData) {
        Workflow workflow = new Workflow();
        workflow.setProjectName(dolphinData.getProcessDefinition().getProjectName());
        workflow.setWorkflowName(dolphinData.getProcessDefinition().getName());
        workflow.setDescription(dolphinData.getProcessDefinition().getDescription());
        workflow.setParamMap(BwmCommonUtil.convertObjMap(dolphinData.getProcessDefinition().getGlobalParamMap()));
        workflow.setWorkflowId(String.valueOf(dolphinData.getProcessDefinition().getCode()));
        // 同一 code 的任务定义只保留最后一个
        List<WorkflowNode> workflowNodes = Optional.ofNullable(dolphinData.getTaskDefinitionList()).orElse(new ArrayList<>()).stream()
            .collect(Collectors.groupingBy(TaskDefinition::getCode, Collectors.reducing((x, y) -> y))).values().stream()
            .filter(Optional::isPresent).map(x -> {
                // groupingBy collects into a hash map, so node order follows the task codes'
                // hashing rather than the source list. Each group is non-empty, so every Optional
                // is present.
                return convertNode(x.get()); }).collect(Collectors.toList());
        workflow.setWorkflowNodes(workflowNodes);
        // Node ids are the stringified task codes. These are unique after the grouping above, so
        // toMap cannot meet a duplicate key.
        Map<String, WorkflowNode> nodeMap =
            workflowNodes.stream().collect(Collectors.toMap(WorkflowNode::getNodeId, x -> x));
        List<ProcessTaskRelation> processDefinitionConnects = dolphinData.getProcessTaskRelationList();
        // Relation entries with preTaskCode 0 mark nodes that have no upstream. They are skipped
        // both here and in the children pass below.
        List<RelationPackage> relationPackages = dealNodeRelation(processDefinitionConnects);
        workflow.setNodeRelations(relationPackages);
        Optional.ofNullable(processDefinitionConnects).orElse(new ArrayList<>()).forEach(x -> {
            if (x.getPreTaskCode() != 0) {
                String endPointSourceId = String.valueOf(x.getPreTaskCode());
                String endPointTargetId = String.valueOf(x.getPostTaskCode());
                // Every non-zero pre-task code must name a task definition of this DAG; an unknown
                // code leaves sourceNode null and fails on the next call.
                WorkflowNode sourceNode = nodeMap.get(endPointSourceId);
                List<WorkflowNode> children = sourceNode.getChildren();
                if (CollectionUtils.isEmpty(children)) {
                    // A null or empty children list is replaced by a new list, and setChildren
                    // below stores whichever list was used.
                    children = new ArrayList<>();
                }
                WorkflowNode targetNode = nodeMap.get(endPointTargetId);
                // Repeated relations for the same pair add the target more than once; an unknown
                // target adds nothing.
                if (targetNode != null) {
                    children.add(targetNode);
                }
                sourceNode.setChildren(children);
            }
        });
        // With no schedule, convertTrigger returns null and the workflow's triggers stay unset.
        WorkflowTrigger workflowTrigger = convertTrigger(dolphinData.getSchedule());
        if (Objects.nonNull(workflowTrigger)) {
            workflow.setTriggers(Collections.singletonList(workflowTrigger));
        }
        return workflow;
    }

    /**
     * Builds one NODE relation per relation entry with a non-zero pre-task code. Codes are
     * stringified so they match the node ids, and duplicate entries produce duplicate relations.
     */
    private List<RelationPackage> dealNodeRelation(
        List<ProcessTaskRelation> processDefinitionConnects) {
        List<RelationPackage> relationPackages =
            Optional.ofNullable(processDefinitionConnects).orElse(new ArrayList<>()).stream()
                .map(x -> {
                    if (x.getPreTaskCode() != 0) {
                        String endPointSourceId = String.valueOf(x.getPreTaskCode());
                        String endPointTargetId = String.valueOf(x.getPostTaskCode());
                        return RelationPackage.builder()
                            .from(endPointSourceId)
                            .to(endPointTargetId)
                            .reType(RelationPackage.ReType.NODE).build();
                    } else {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        return relationPackages;
    }

    private WorkflowTrigger convertTrigger(Schedule schedule) {
        // The trigger object is created before the null check, but it is only returned when a
        // schedule exists.
        WorkflowTrigger workflowTrigger = new WorkflowTrigger();
        if (Objects.isNull(schedule)) {
            log.info("no schedule");
            return null;
        }
        String scheduleCrontab = schedule.getCrontab();

        Date scheduleEndTime = schedule.getEndTime();
        Date scheduleStartTime = schedule.getStartTime();
        // Start and end times are converted only when present, and the crontab is copied unchanged
        // even if it is null.
        if (Objects.nonNull(scheduleEndTime)) {
            workflowTrigger.setEndTime(BwmCommonUtil.dateToLocalDateTime(scheduleEndTime));
        }
        if (Objects.nonNull(scheduleStartTime)) {
            workflowTrigger.setStartTime(BwmCommonUtil.dateToLocalDateTime(scheduleStartTime));
        }
        workflowTrigger.setCron(scheduleCrontab);
        workflowTrigger.setProjectName(schedule.getProjectName());
        return workflowTrigger;
    }

    /**
     * Maps one task definition to a node. The priority is set only when the task has one. A flag
     * of NO marks the node SKIP and anything else marks it NORMAL, so the flag must be non-null.
     * SQL and shell nodes are then parsed by the helpers, while other types keep the raw
     * task-params JSON as their script and get their parameter map from taskParamMap.
     */
    private WorkflowNode convertNode(TaskDefinition taskNode) {
        WorkflowNode workflowNode = new WorkflowNode();
        workflowNode.setNodeId(String.valueOf(taskNode.getCode()));
        workflowNode.setNodeName(taskNode.getName());
        workflowNode.setNodeType(taskNode.getTaskType());
        workflowNode.setOwner(String.valueOf(taskNode.getUserId()));
        if (taskNode.getTaskPriority() != null) {
            workflowNode.setPriority(taskNode.getTaskPriority().getCode());
        }
        workflowNode.setDescription(taskNode.getDescription());
        workflowNode.setScript(taskNode.getTaskParams());
        if (taskNode.getFlag().equals(Flag.NO)) {
            workflowNode.setState(WorkflowNode.Recurrence.SKIP);
        } else {
            workflowNode.setState(WorkflowNode.Recurrence.NORMAL);
        }
        if (workflowNode.getNodeType().equalsIgnoreCase("sql")) {
            extractSql(workflowNode);
        } else if (workflowNode.getNodeType().equalsIgnoreCase("shell")) {
            extractBash(workflowNode);
        } else {
            workflowNode.setParamMap(BwmCommonUtil.convertObjMap(taskNode.getTaskParamMap()));
        }
        return workflowNode;
    }

    /**
     * Saves the raw params as SQL_PARAM before parsing, then reads dbType from "type" and rebuilds
     * the script as pre-statements, the main sql, and post-statements joined by newlines. For
     * example, pre ["set a=1"], sql "select 1" and no post statements give "set a=1\nselect 1". A
     * blank main sql is left out.
     */
    private void extractSql(WorkflowNode workflowNode) {
        try {
            // Re-checking the type makes the method do nothing if it is called for a non-SQL node.
            if (!(workflowNode.getNodeType().equalsIgnoreCase("sql"))) {
                return;
            }
            String param = workflowNode.getScript();
            if (Objects.isNull(workflowNode.getCustomProperties())) {
                workflowNode.setCustomProperties(new HashMap<>());
            }
            workflowNode.getCustomProperties().put("SQL_PARAM", param);
            JSONObject jsonObject = JSON.parseObject(param);
            String dbType = jsonObject.getString("type");
            workflowNode.setDbType(dbType);
            List<String> sqls = new ArrayList<>();
            JSONArray preStatements = jsonObject.getJSONArray("preStatements");
            if (!CollectionUtils.isEmpty(preStatements)) {
                for (int i = 0; i < preStatements.size(); i++) {
                    String preSql = preStatements.getString(i);
                    sqls.add(preSql);
                }
            }
            String sql = jsonObject.getString("sql");
            if (!StringUtils.isBlank(sql)) {
                sqls.add(sql);
            }
            JSONArray postStatements = jsonObject.getJSONArray("postStatements");
            if (!CollectionUtils.isEmpty(postStatements)) {
                for (int i = 0; i < postStatements.size(); i++) {
                    String postSql = postStatements.getString(i);
                    sqls.add(postSql);
                }
            }
            String sqlRes = StringUtils.join(sqls, "\n");
            workflowNode.setScript(sqlRes);
        } catch (Exception e) {
            log.error("extract sql error ", e);
        }
    }

    /**
     * Moves each localParams prop/value pair into the parameter map, turns each resourceList entry
     * into a file resource that carries only its name, and replaces the script with rawScript.
     */
    private void extractBash(WorkflowNode workflowNode) {
        if (!(workflowNode.getNodeType().equalsIgnoreCase("shell"))) {
            return;
        }
        String param = workflowNode.getScript();
        // With an empty or null script, the method returns before the parameter map and file list
        // are initialized, so both may stay null.
        if (null == param || param.length() == 0) {
            return;
        }
        if (Objects.isNull(workflowNode.getParamMap())) {
            workflowNode.setParamMap(new HashMap<>());
        }
        if (Objects.isNull(workflowNode.getFiles())) {
            workflowNode.setFiles(new ArrayList<>());
        }
        try {
            JSONObject jsonObject = JSON.parseObject(param);
            (((JSONArray)jsonObject.get("localParams"))).forEach(x -> {
                workflowNode.getParamMap().put(((JSONObject)x).getString("prop"), ((JSONObject)x).getString("value"));
            });
            (((JSONArray)jsonObject.get("resourceList"))).forEach(x -> {
                WorkflowFileResource resource = new WorkflowFileResource();
                resource.setName(((JSONObject)x).getString("resourceName"));
                workflowNode.getFiles().add(resource);
            });
            workflowNode.setScript(jsonObject.getString("rawScript"));
            workflowNode.setScriptPath(".sh");
        } catch (Exception e) {
            log.error("extract bash param error", e);
        }
    }
}
