/*
 * Turns a loaded Hue package into a WorkflowProjectPackage. The static convert builds a fresh
 * converter, indexes the package's scripts by uuid, then converts the project, then each
 * workflow's JSON, then attaches schedules as triggers. The order matters: workflows copy the
 * project's id and name, nodes copy their workflow's and project's identity, and triggers are
 * matched against already converted workflows. Within a workflow every node id is mapped to a
 * readable name before any node is converted, so child links can be resolved. The scripts map is
 * the converter's only state and lives for a single convert call.
 */
package com.aliyun.migration.workflow.migration.hue.converter;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.hue.domain.HuePackage;
import com.aliyun.migration.workflow.migration.hue.domain.HueProject;
import com.aliyun.migration.workflow.migration.hue.domain.HueSchedule;
import com.aliyun.migration.workflow.migration.hue.domain.HueScript;
import com.aliyun.migration.workflow.migration.hue.domain.HueWorkflow;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * hue 格式 转换 api 格式
 * </p>
 *
 */
public class Hue2WorkflowConverter {

    /**
     * Static because the static time helper logs through it as well as the instance methods.
     */
    private static final Logger log = LoggerFactory.getLogger(Hue2WorkflowConverter.class);

    /**
     * the scripts by uuid, which document actions name their script by
     */
    private final Map<String, HueScript> scripts = new HashMap<>();


    /**
     * 读取 Hue包，转换为api
     */
    public static WorkflowProjectPackage convert(HuePackage huePackage) {

        WorkflowProjectPackage wfPackage = new WorkflowProjectPackage();
        // A new instance per call keeps the scripts of one package from leaking into another.
        Hue2WorkflowConverter converter = new Hue2WorkflowConverter();
        // 1. 读取project
        HueProject project = huePackage.getProject();

        // 2.读取workflow
        List<HueWorkflow> workflows = huePackage.getWorkflows();

        // 3. 读取schedules.json
        List<HueSchedule> hueSchedules = huePackage.getHueSchedules();

        // 4. 转换脚本
        List<HueScript> hueScripts = huePackage.getHueScripts();

        // Must run before any node is converted, because convertNode looks scripts up here; if two
        // scripts share a uuid the later one wins.
        hueScripts.forEach(script -> converter.scripts.put(script.getUuid(), script));
        wfPackage.setWorkflowProject(converter.convertProject(project));
        // Passes the just-set project so each workflow can copy its id and name.
        wfPackage.setWorkflowList(converter.convertWorkflow(workflows, wfPackage.getWorkflowProject()));
        // Runs last because it adds triggers to the workflow objects already stored in the
        // package's list.
        converter.convertSchedules(hueSchedules, wfPackage.getWorkflowList());
        return wfPackage;
    }

    /**
     * Copies name, id and description; a missing project gives a null project, and workflows are
     * then left without project fields.
     */
    private WorkflowProject convertProject(HueProject hueProject) {

        if (Objects.isNull(hueProject)) {

            log.warn("not found hue project");
            return null;
        }

        WorkflowProject workflowProject = new WorkflowProject();
        workflowProject.setName(hueProject.getName());
        workflowProject.setProjectId(hueProject.getId());
        workflowProject.setDescription(hueProject.getDescription());

        return workflowProject;
    }

    /**
     * One workflow per Hue workflow.
     */
    private List<Workflow> convertWorkflow(List<HueWorkflow> hueWorkflows, WorkflowProject workflowProject) {

        List<Workflow> workflows = new ArrayList<>();
        // Keeps the input order, one result per input, so the list index matches the Hue list.
        hueWorkflows.forEach(x -> workflows.add(convertWorkflow(x, workflowProject)));

        return workflows;
    }

    /**
     * The nodes keep their Hue widget type and properties, with what the Oozie converters read: start and end get the
     * ids {@code <workflow>_START} and {@code <workflow>_END}, other nodes {@code <workflow>_<node name>}; kill nodes
     * get logMessage, sub-workflows appPath (the workflow's uuid, which is the datasourceId of that workflow),
     * decisions their cases and default, map-reduce and pig actions prepareScript and their files. Error transitions,
     * which lead to kill nodes, are not relations.
     */
    private Workflow convertWorkflow(HueWorkflow hueWorkflow, WorkflowProject workflowProject) {
        // The workflow field is a JSON string and is parsed on every call.
        JSONObject source = JSON.parseObject(hueWorkflow.getWorkflow());
        String name = source.getString("name");
        Workflow workflow = new Workflow();
        // The Hue uuid serves as both the workflow id and its datasource id, which is also what
        // sub-workflow appPath values point to.
        workflow.setWorkflowId(source.getString("uuid"));
        workflow.setWorkflowName(name);
        workflow.setDatasourceId(source.getString("uuid"));
        if (workflowProject != null) {
            workflow.setProjectId(workflowProject.getProjectId());
            workflow.setProjectName(workflowProject.getName());
        }
        // A missing properties object becomes an empty one, so the description is null rather than
        // throwing.
        JSONObject properties = Optional.ofNullable(source.getJSONObject("properties")).orElseGet(JSONObject::new);
        workflow.setDescription(properties.getString("description"));
        workflow.setCustomProperties(properties);
        JSONArray nodes = Optional.ofNullable(source.getJSONArray("nodes")).orElseGet(JSONArray::new);
        // First pass: maps every Hue node id to its new id before any node is built, so a child
        // may point to a node that appears later. For workflow "etl", a node named "load" becomes
        // "etl_load", and the start widget becomes "etl_START". Two nodes with the same name get
        // the same new id.
        Map<String, String> ids = new HashMap<>();
        for (JSONObject node : nodes.toList(JSONObject.class)) {
            String type = node.getString("type");
            ids.put(node.getString("id"), name + "_" + ("start-widget".equals(type) ? "START"
                : "end-widget".equals(type) ? "END" : node.getString("name")));
        }
        // Second pass, which needs the complete id map from the first.
        for (JSONObject node : nodes.toList(JSONObject.class)) {
            workflow.getWorkflowNodes().add(convertNode(node, ids, workflow));
        }
        return workflow;
    }

    /**
     * Builds one node and, as a side effect, adds its outgoing relations to the workflow.
     */
    private WorkflowNode convertNode(JSONObject hueNode, Map<String, String> ids, Workflow workflow) {
        WorkflowNode node = new WorkflowNode();
        String type = hueNode.getString("type");
        // Null if the Hue node had no id, since the first pass mapped a null key.
        node.setNodeId(ids.get(hueNode.getString("id")));
        node.setNodeName(hueNode.getString("name"));
        node.setNodeType(type);
        node.setWorkflowId(workflow.getWorkflowId());
        node.setWorkflowName(workflow.getWorkflowName());
        node.setProjectId(workflow.getProjectId());
        node.setProjectName(workflow.getProjectName());
        // Every key added below is put into this same properties object after it is passed to
        // setCustomProperties.
        JSONObject properties = Optional.ofNullable(hueNode.getJSONObject("properties")).orElseGet(JSONObject::new);
        node.setCustomProperties(properties);
        // Written only when the source key exists, so nodes without a message or sub-workflow get
        // no null entries.
        putIfPresent(properties, "logMessage", properties.get("message"));
        putIfPresent(properties, "appPath", properties.get("workflow"));
        JSONArray prepares = properties.getJSONArray("prepares");
        // Example: prepares [{type: delete, value: /a}, {type: mkdir, value: /b}, {type: mkdir,
        // value: /c}] gives "deleteList: {/a}; mkdirList: {/b,/c}".
        if (prepares != null && !prepares.isEmpty()) {
            properties.put("prepareScript", "deleteList: {" + String.join(",", values(prepares, "delete")) + "}; mkdirList: {"
                + String.join(",", values(prepares, "mkdir")) + "}");
        }
        // Both inserts go at index 0, so the final order is jar_path, script_path, then the files
        // list.
        List<String> paths = values(properties.getJSONArray("files"), null);
        paths.add(0, properties.getString("script_path"));
        paths.add(0, properties.getString("jar_path"));
        // Drops the null or blank entries left when jar_path or script_path is absent.
        paths.stream().filter(StringUtils::isNotBlank).forEach(path -> {
            WorkflowFileResource file = new WorkflowFileResource();
            // Keeps only the last path segment, so "/lib/job.jar" is named "job.jar".
            file.setName(FilenameUtils.getName(path));
            file.setPath(path);
            node.getFiles().add(file);
        });
        // A node whose uuid matches a package script takes that script's content as its body.
        HueScript script = scripts.get(properties.getString("uuid"));
        // The first non-blank of shell command, main class and the generated fs commands. fsScript
        // is evaluated on every call and returns an empty string when there are no fs operations,
        // so command is null only when all three are blank.
        String command = StringUtils.firstNonBlank(properties.getString("shell_command"), properties.getString("main_class"),
            fsScript(properties));
        // A script's content wins over any command. Otherwise the command and its arguments are
        // joined by spaces, so "run.sh" with arguments [a, b] gives "run.sh a b"; with neither,
        // the script is null.
        node.setScript(script != null ? script.getContent() : command == null ? null
            : String.join(" ", ListUtils.union(List.of(command), values(properties.getJSONArray("arguments"), null))));
        List<Map<String, String>> cases = new ArrayList<>();
        JSONArray children = Optional.ofNullable(hueNode.getJSONArray("children")).orElseGet(JSONArray::new);
        for (JSONObject child : children.toList(JSONObject.class)) {
            String to = ids.get(child.getString("to"));
            // Links to ids that were never mapped are skipped, so they produce no relation and no
            // decision case.
            if (to == null) {
                continue;
            }
            // Each resolved child becomes a relation, including decision branches.
            workflow.getNodeRelations().add(new RelationPackage(node.getNodeId(), to, RelationPackage.ReType.NODE));
            String condition = child.getString("condition");
            // For decisions, a blank or "default" condition sets the default target; a later such
            // child overwrites an earlier one.
            if ("decision-widget".equals(type) && (StringUtils.isBlank(condition) || "default".equals(condition))) {
                properties.put("default", to);
            } else if ("decision-widget".equals(type)) {
                cases.add(Map.of("to", to, "condition", condition));
            }
        }
        // Decisions always get a cases entry, empty when every branch went to the default.
        if ("decision-widget".equals(type)) {
            properties.put("cases", cases);
        }
        return node;
    }

    /**
     * Each schedule becomes a trigger of the workflow it runs.
     */
    private void convertSchedules(List<HueSchedule> hueSchedules, List<Workflow> workflows) {
        // A schedule whose workflow uuid matches no workflow is dropped without a warning; each
        // matching workflow gets its own trigger.
        for (HueSchedule schedule : hueSchedules) {
            workflows.stream().filter(w -> Objects.equals(w.getWorkflowId(), schedule.getWorkflowUuid())).forEach(w -> {
                WorkflowTrigger trigger = new WorkflowTrigger();
                trigger.setName(schedule.getName());
                trigger.setCron(schedule.getCron());
                // Unparseable or blank times become null instead of failing the whole conversion.
                trigger.setStartTime(time(schedule.getStartTime()));
                trigger.setEndTime(time(schedule.getEndTime()));
                trigger.setWorkflowId(w.getWorkflowId());
                trigger.setWorkflowName(w.getWorkflowName());
                trigger.setProjectId(w.getProjectId());
                trigger.setProjectName(w.getProjectName());
                w.getTriggers().add(trigger);
            });
        }
    }

    /**
     * Expects ISO local date-time text with the 'T' separator and no offset. Any other form is
     * logged and gives null.
     */
    private static LocalDateTime time(String value) {
        try {
            return StringUtils.isBlank(value) ? null : LocalDateTime.parse(value);
        } catch (DateTimeParseException e) {
            log.warn("not a schedule time: {}", value);
            return null;
        }
    }

    /**
     * the values of Hue's list properties ([{"value": ...}]), of the given prepare type when one is given
     */
    private static List<String> values(JSONArray items, String type) {
        // Each item's "value" is taken as is, so an item without one adds a null.
        List<String> values = new ArrayList<>();
        for (JSONObject item : Optional.ofNullable(items).orElseGet(JSONArray::new).toList(JSONObject.class)) {
            // A null type takes every item; prepares pass "delete" or "mkdir" to filter on each
            // item's own "type".
            if (type == null || type.equals(item.getString("type"))) {
                values.add(item.getString("value"));
            }
        }
        return values;
    }

    /**
     * the operations of an fs action (deletes, mkdirs, moves, chmods, touchzs), one hdfs dfs command a line
     */
    private static String fsScript(JSONObject properties) {
        List<String> commands = new ArrayList<>();
        // Commands are grouped by kind in a fixed order (deletes, mkdirs, moves, chmods, touchzs),
        // not in the order they were defined in Hue.
        values(properties.getJSONArray("deletes"), null).forEach(path -> commands.add("hdfs dfs -rm -r -f " + path));
        values(properties.getJSONArray("mkdirs"), null).forEach(path -> commands.add("hdfs dfs -mkdir -p " + path));
        for (JSONObject move : Optional.ofNullable(properties.getJSONArray("moves")).orElseGet(JSONArray::new).toList(JSONObject.class)) {
            commands.add("hdfs dfs -mv " + move.getString("source") + " " + move.getString("destination"));
        }
        for (JSONObject chmod : Optional.ofNullable(properties.getJSONArray("chmods")).orElseGet(JSONArray::new).toList(JSONObject.class)) {
            // A missing recursive flag reads as false. Example: {recursive: true, permissions:
            // 755, value: /d} gives "hdfs dfs -chmod -R 755 /d".
            commands.add("hdfs dfs -chmod " + (chmod.getBooleanValue("recursive") ? "-R " : "") + chmod.getString("permissions") + " "
                + chmod.getString("value"));
        }
        values(properties.getJSONArray("touchzs"), null).forEach(path -> commands.add("hdfs dfs -touchz " + path));
        // No operations give an empty string, which the firstNonBlank choice in convertNode skips.
        return String.join("\n", commands);
    }

    /**
     * Leaves the map unchanged for a null value, so an absent source key never overwrites an
     * existing entry.
     */
    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }


}
