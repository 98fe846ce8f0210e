/*
 * Builds the whole package eagerly in the constructor from a project folder, and hands it out
 * through getWorkflowProjectPackage. The constructor walks the folder once. It parses flow files
 * as it meets them, collects job properties, and records other files as resources. Only after the
 * walk does it turn the collected jobs into workflows. Only after all workflows exist does it link
 * embedded flows, since that step looks flows up by name across the whole list. Each workflow is
 * appended to the shared package when it is created, so list order is creation order. Read
 * failures surface as UncheckedIOException.
 */
package com.aliyun.migration.workflow.migration.azkaban.v3.handler;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads an Azkaban 3 project directory into a package. Flow 1.0: each {@code <job>.job} properties file is a job
 * ({@code type}, {@code command}, {@code command.N}, {@code dependencies}); every job no other job depends on ends a
 * flow made of it and the jobs it depends on. Flow 2.0: each {@code <flow>.flow} YAML file is a flow of
 * {@code nodes} ({@code name}, {@code type}, {@code config}, {@code dependsOn}; a {@code flow} node with its own
 * {@code nodes} is an embedded flow {@code <flow>:<node>}). Jobs become nodes with id {@code <flow>.<job>}, their
 * dependencies relations; a node whose {@code flow.name} names a flow is wired to that flow's first and last nodes.
 * Other files become the package's files.
 */
public class Azkabanv3FileHandler {

    private static final Logger log = LoggerFactory.getLogger(Azkabanv3FileHandler.class);

    /**
     * Shared output: newWorkflow appends to its workflow list and the constructor appends file
     * resources; the getter returns this same object.
     */
    private final WorkflowProjectPackage workflowProjectPackage = new WorkflowProjectPackage();
    private final String projectName;

    public Azkabanv3FileHandler(File dir, String projectName, TaskContext taskContext) {
        this.projectName = projectName;
        WorkflowProject project = new WorkflowProject();
        project.setName(projectName);
        workflowProjectPackage.setWorkflowProject(project);
        workflowProjectPackage.setFilePath(dir.getPath());
        // Job properties keyed by base name, in walk order. If two .job files in different folders
        // share a base name, the later one's properties replace the earlier one's and keep the
        // earlier position.
        Map<String, Properties> jobs = new LinkedHashMap<>();
        // Folder of each job's file, used to resolve a hive.script path relative to that job.
        Map<String, File> jobDirs = new HashMap<>();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            // Sorting makes the order of workflows and files repeatable, and try-with-resources
            // closes the directory stream.
            paths = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path path : paths) {
            String fileName = path.getFileName().toString();
            String baseName = FilenameUtils.getBaseName(fileName);
            File parent = path.getParent().toFile();
            if (fileName.endsWith(".job")) {
                jobs.put(baseName, loadProperties(path));
                jobDirs.put(baseName, parent);
            } else if (fileName.endsWith(".flow")) {
                Map<String, Object> flow = loadYaml(path);
                // Flow files are read on the spot, so their workflows come before any built from
                // .job files. An empty YAML file still yields a workflow, with no nodes.
                readFlow(baseName, nodesOf(flow), parent);
            } else if (!fileName.endsWith(".project") && !fileName.endsWith(".properties")) {
                WorkflowFileResource file = new WorkflowFileResource();
                file.setName(fileName);
                // Path relative to the project root, e.g. scripts/run.sh. fileType is the
                // extension, which is empty when the name has none.
                file.setPath(dir.toPath().relativize(path).toString());
                file.setFileType(FilenameUtils.getExtension(fileName));
                workflowProjectPackage.getFiles().add(file);
            }
        }
        // Runs after the walk, because a job's dependencies may be in files visited later.
        readJobs(jobs, jobDirs);
        // Runs last, because it looks up flows among all workflows, including those built from
        // .job files.
        linkEmbeddedFlows();
        log.info("read azkaban project {}: {} flows", projectName, workflowProjectPackage.getWorkflowList().size());
    }

    public WorkflowProjectPackage getWorkflowProjectPackage() {
        return workflowProjectPackage;
    }

    private void readJobs(Map<String, Properties> jobs, Map<String, File> jobDirs) {
        // Every name that appears in any job's dependencies; the jobs not in this set are the ends
        // of flows.
        Set<String> dependedOn = jobs.values().stream().flatMap(p -> dependencies(p.getProperty("dependencies")).stream())
            .collect(Collectors.toSet());
        // Example: b and c depend on a, and d depends on b,c. Only d is an end, so one workflow d
        // holds d, b, c, a with relations d.a->d.b, d.a->d.c, d.b->d.d and d.c->d.d. If every job
        // is depended on, as in a two-job cycle, no workflow is built.
        for (String end : jobs.keySet()) {
            if (dependedOn.contains(end)) {
                continue;
            }
            // A job reachable from two ends is copied into both workflows, with its id prefixed by
            // each end's name.
            Workflow workflow = newWorkflow(end);
            // pop takes from the head and addAll appends to the tail, so jobs are visited
            // breadth-first from the end job.
            Deque<String> todo = new ArrayDeque<>(List.of(end));
            Set<String> seen = new HashSet<>();
            while (!todo.isEmpty()) {
                String job = todo.pop();
                // seen stops a job that is shared by several paths, or that sits in a cycle, from
                // being added twice. A dependency naming no job gets no node, though addNode still
                // adds the relation to it.
                if (!seen.add(job) || !jobs.containsKey(job)) {
                    continue;
                }
                Properties properties = jobs.get(job);
                Map<String, Object> config = new LinkedHashMap<>();
                // Every property becomes a string config entry.
                properties.stringPropertyNames().forEach(k -> config.put(k, properties.getProperty(k)));
                List<String> dependencies = dependencies(properties.getProperty("dependencies"));
                addNode(workflow, job, properties.getProperty("type"), config, dependencies, jobDirs.get(job));
                todo.addAll(dependencies);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void readFlow(String flowName, List<Map<String, Object>> nodes, File baseDir) {
        Workflow workflow = newWorkflow(flowName);
        for (Map<String, Object> node : nodes) {
            // A node without a name gets the text null as its name.
            String name = String.valueOf(node.get("name"));
            String type = (String) node.get("type");
            // The config is copied, so adding flow.name below leaves the parsed YAML map
            // unchanged.
            Map<String, Object> config = node.get("config") == null ? new LinkedHashMap<>()
                : new LinkedHashMap<>((Map<String, Object>) node.get("config"));
            if ("flow".equals(type) && node.get("nodes") != null) {
                // The embedded flow's name joins the outer flow name and the node name, e.g.
                // main:sub; deeper nesting gives main:sub:inner.
                String embedded = flowName + ":" + name;
                config.put("flow.name", embedded);
                // The embedded flow becomes its own workflow, listed after the outer one, and
                // resolves hive.script against the same folder.
                readFlow(embedded, nodesOf(node), baseDir);
            }
            // dependsOn names sibling nodes, and addNode turns each into a relation within this
            // flow.
            List<String> dependsOn = node.get("dependsOn") == null ? new ArrayList<>() : (List<String>) node.get("dependsOn");
            addNode(workflow, name, type, config, dependsOn, baseDir);
        }
    }

    /**
     * Keeps each embedded flow (the flow a node's flow.name names) in its place with relations across the flows: the
     * flow's first nodes run after the node, the node's children after the flow's last nodes.
     */
    private void linkEmbeddedFlows() {
        // Workflows by name; if two share a name, the later one in the list wins.
        Map<String, Workflow> flows = new HashMap<>();
        workflowProjectPackage.getWorkflowList().forEach(w -> flows.put(w.getWorkflowName(), w));
        for (Workflow workflow : workflowProjectPackage.getWorkflowList()) {
            for (WorkflowNode node : workflow.getWorkflowNodes()) {
                Workflow inner = flows.get(String.valueOf(node.getCustomProperties().get("flow.name")));
                if (inner == null) {
                    continue;
                }
                // Example: flow main has A, F (a flow with nodes x and y, y depending on x) and B
                // depending on F. Inner is main:F with relation main:F.x->main:F.y, and the only
                // child of main.F is main.B. x has no incoming own relation, so main.F->main:F.x
                // is added; y has no outgoing one, so main:F.y->main.B is added, both to main.
                Set<String> ids = inner.getWorkflowNodes().stream().map(WorkflowNode::getNodeId).collect(Collectors.toSet());
                // Only relations between the inner flow's own nodes decide which nodes are first
                // and last, so relations from dependencies that name no node are ignored.
                List<RelationPackage> own = inner.getNodeRelations().stream()
                    .filter(r -> ids.contains(r.getFrom()) && ids.contains(r.getTo())).collect(Collectors.toList());
                // Children are gathered from every workflow's relations and collected into a list
                // before any relation is added below.
                List<String> children = workflowProjectPackage.getWorkflowList().stream().flatMap(w -> w.getNodeRelations().stream())
                    .filter(r -> r.getFrom().equals(node.getNodeId())).map(RelationPackage::getTo).collect(Collectors.toList());
                for (WorkflowNode innerNode : inner.getWorkflowNodes()) {
                    String id = innerNode.getNodeId();
                    // A node with a single-node inner flow is both first and last.
                    if (own.stream().noneMatch(r -> r.getTo().equals(id))) {
                        workflow.getNodeRelations().add(new RelationPackage(node.getNodeId(), id, RelationPackage.ReType.NODE));
                    }
                    // When the flow node has no children, a last node gets no outgoing relation.
                    // The added relations sit in the outer workflow's list but name inner node
                    // ids.
                    if (own.stream().noneMatch(r -> r.getFrom().equals(id))) {
                        children.forEach(c -> workflow.getNodeRelations().add(new RelationPackage(id, c, RelationPackage.ReType.NODE)));
                    }
                }
            }
        }
    }

    private Workflow newWorkflow(String flowName) {
        Workflow workflow = new Workflow();
        workflow.setWorkflowId(flowName);
        workflow.setWorkflowName(flowName);
        workflow.setProjectName(projectName);
        // Appending here is the only way workflows enter the package.
        workflowProjectPackage.getWorkflowList().add(workflow);
        return workflow;
    }

    private void addNode(Workflow workflow, String job, String type, Map<String, Object> config, List<String> dependencies,
        File baseDir) {
        WorkflowNode node = new WorkflowNode();
        // Ids are scoped by workflow name: job load in flow daily becomes daily.load, so the same
        // job in two workflows gets two ids.
        node.setNodeId(workflow.getWorkflowName() + "." + job);
        node.setNodeName(job);
        node.setNodeType(type);
        // The script is built from config before that same map is set as customProperties.
        node.setScript(script(config, baseDir));
        node.setCustomProperties(config);
        node.setWorkflowId(workflow.getWorkflowId());
        node.setWorkflowName(workflow.getWorkflowName());
        node.setProjectName(projectName);
        workflow.getWorkflowNodes().add(node);
        // Each relation points from the dependency's id in this same workflow to the node, whether
        // or not that dependency has a node.
        dependencies.forEach(d -> workflow.getNodeRelations().add(
            new RelationPackage(workflow.getWorkflowName() + "." + d, node.getNodeId(), RelationPackage.ReType.NODE)));
    }

    /**
     * The command lines (command, command.1, command.2 ...), else the text of the hive script file the job names.
     */
    private static String script(Map<String, Object> config, File baseDir) {
        List<String> commands = new ArrayList<>();
        int i = 1;
        // Keys are read in the order command, command.1, command.2, and reading stops at the first
        // absent key, so without command.1 a command.2 is ignored. command=a with command.1=b
        // gives a and b joined by a newline.
        for (String key = "command"; config.containsKey(key); key = "command." + i++) {
            commands.add(String.valueOf(config.get(key)));
        }
        if (!commands.isEmpty()) {
            return String.join("\n", commands);
        }
        // The path is resolved against the folder of the job or flow file. The null check below
        // stops a missing key, which String.valueOf turns into the text null, from being read as a
        // file name.
        File scriptFile = new File(baseDir, String.valueOf(config.get("hive.script")));
        if (config.get("hive.script") != null && scriptFile.isFile()) {
            try {
                return Files.readString(scriptFile.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Null when there are no command keys and no readable hive script file.
        return null;
    }

    private static List<String> dependencies(String value) {
        // E.g. ' a, b,,c ' gives [a, b, c]; a blank or null value gives an empty list.
        return StringUtils.isBlank(value) ? new ArrayList<>()
            : Arrays.stream(value.split(",")).map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> nodesOf(Map<String, Object> flow) {
        // A null document, as SnakeYAML returns for an empty file, or a missing nodes key gives an
        // empty list.
        return flow == null || flow.get("nodes") == null ? new ArrayList<>() : (List<Map<String, Object>>) flow.get("nodes");
    }

    private static Properties loadProperties(Path path) {
        Properties properties = new Properties();
        // Reading through a UTF-8 Reader makes Properties decode the text as UTF-8 rather than the
        // ISO-8859-1 its InputStream form uses.
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    private static Map<String, Object> loadYaml(Path path) {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // The top of the YAML document is taken as a map from keys to values.
            return new Yaml().load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
