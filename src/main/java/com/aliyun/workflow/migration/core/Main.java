/*
 * Parses the command line, reads the job file as JSON and dispatches on the command. projects
 * prints the reader's projects, merge and statistics go to MergeJob and StatisticsJob, and run
 * builds one task per named stage and hands them to an Engine with a LogCallback. All stages of a
 * run share one TaskContext: the reader or an input file sets the package, the converter replaces
 * it, and the writer gets it through the context. The tasks must therefore run in that order.
 * Plugins are created by reflection from each stage's keyword, after registerPlugins has filled
 * the registry.
 */
package com.aliyun.workflow.migration.core;

import com.alibaba.cola.dto.Response;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Converter;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.api.plugin.Writer;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.workflow.migration.core.callback.LogCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's start: {@code java -jar workflow-migration.jar [run] job.json}, {@code merge merge.json} (see MergeJob)
 * or {@code statistics stats.json} (see StatisticsJob), or {@code projects job.json} (the projects the job's reader finds).
 * A job names any run of the stages reader, converter and writer; each stage hands its package on through the
 * TaskContext and saves it to the stage's "output" file.
 */
public class Main {
    private static final Logger log = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) {
        // One argument is a job file for run, and two are a command and a file. Any other count
        // prints the usage and exits with status 2.
        if (args.length == 0 || args.length > 2) {
            System.err.println("usage: java -jar workflow-migration.jar [run|merge|statistics|projects] <job.json>");
            System.exit(2);
        }
        // For example, [merge, m.json] gives merge and m.json, while [job.json] gives run and
        // job.json.
        String command = args.length == 2 ? args[0] : "run";
        String file = args[args.length - 1];
        try {
            // The file is read and parsed before the command is checked, so an unreadable file
            // fails with status 1 even when the command is unknown.
            JSONObject job = JSON.parseObject(Files.readString(Path.of(file), StandardCharsets.UTF_8));
            if (!"run".equals(command) && !"merge".equals(command) && !"statistics".equals(command) && !"projects".equals(command)) {
                throw new IllegalArgumentException("unknown command: " + command);
            }
            if ("projects".equals(command)) {
                projects(job).forEach(p -> System.out.println(p.getProjectId() + "\t" + p.getName()));
                return;
            }
            // Each job returns its failure instead of throwing it, so a stage error ends the
            // process here with status 1. A null failure lets main return normally.
            Throwable failure = "merge".equals(command) ? MergeJob.run(job) : "statistics".equals(command) ? StatisticsJob.run(job) : run(job);
            if (failure != null) {
                System.err.println("migration failed: " + failure.getMessage());
                System.exit(1);
            }
        } catch (Exception e) {
            // Errors raised outside the engine also exit with status 1, for example an unreadable
            // job file, an unknown command or a failure while listing projects.
            log.error("cannot start {}", file, e);
            System.err.println("migration failed: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Registers every plugin listed in META-INF/services.
     */
    public static void registerPlugins() {
        // The registry is static and filled once, so later calls in the same process reuse it.
        if (!BwmPluginRegisterSupervisor.PLUGINS.isEmpty()) {
            return;
        }
        // Each implementation found by the service loader adds its entries to PLUGINS, where
        // create looks up stage keywords.
        ServiceLoader.load(BwmPluginRegisterSupervisor.class).forEach(BwmPluginRegisterSupervisor::register);
    }

    /**
     * Runs the stages the job names.
     *
     * @return the failure that stopped the job, or null
     */
    public static Throwable run(JSONObject job) {
        registerPlugins();
        TaskContext context = new TaskContext();
        Object configuration = job.get("bwmConfiguration");
        if (configuration != null) {
            // bwmConfiguration may be JSON text or an object. An object is serialized back to JSON
            // text, so the context always receives a string.
            context.setBwmConfiguration(configuration instanceof String ? (String) configuration : JSON.toJSONString(configuration));
        }
        String jobId = job.getString("jobId") == null ? "job" : job.getString("jobId");
        JSONObject reader = job.getJSONObject("reader");
        JSONObject converter = job.getJSONObject("converter");
        JSONObject writer = job.getJSONObject("writer");
        List<Task> tasks = new ArrayList<>();
        if (reader != null) {
            // Both datasources are set while the tasks are built, before any task runs.
            context.setReaderDatasource(datasource(reader));
            // The plugin is created and initialized inside the task, so a missing plugin or a
            // failed pre-check counts as a reader failure and stops the job.
            tasks.add(new Task(jobId, "reader", () -> {
                Reader plugin = create(reader, Reader.class);
                plugin.init(context);
                // A response marked unsuccessful throws and ends the stage; a null response
                // passes.
                checked(plugin.preCheck(context.getReaderDatasource()));
                context.setWorkflowProjectPackage(plugin.read());
                return save(context, reader);
            }));
        } else if (job.getString("input") != null) {
            // Without a reader, a package saved earlier can be loaded from the input path for the
            // converter or writer; this task saves nothing.
            tasks.add(new Task(jobId, "input", () -> {
                context.setWorkflowProjectPackage(BwmPackageFileOperator.readFile(job.getString("input")));
                return null;
            }));
        }
        if (converter != null) {
            tasks.add(new Task(jobId, "converter", () -> {
                Converter plugin = create(converter, Converter.class);
                plugin.init(context);
                // The context keeps the incoming package until export and close have run, and only
                // then is the converted package set.
                WorkflowProjectPackage converted = plugin.convert();
                plugin.export();
                plugin.close();
                context.setWorkflowProjectPackage(converted);
                return save(context, converter);
            }));
        }
        if (writer != null) {
            context.setWriterDatasource(datasource(writer));
            tasks.add(new Task(jobId, "writer", () -> {
                Writer plugin = create(writer, Writer.class);
                plugin.init(context);
                // This task's result is the write result, not the output path. save still writes
                // the context's package when an output path is set.
                String result = plugin.write();
                plugin.close();
                save(context, writer);
                return result;
            }));
        }
        // A job with only an input path, or with nothing at all, is refused before any task runs.
        // The exception is returned as the failure, not thrown.
        if (reader == null && converter == null && writer == null) {
            return new IllegalArgumentException("the job names no stage: reader, converter or writer");
        }
        // The tasks run in list order: reader or input first, then converter, then writer.
        return new Engine().addCallback(new LogCallback<>()).run(tasks);
    }

    /**
     * The projects the job's reader finds at its source.
     */
    public static List<WorkflowProject> projects(JSONObject job) throws ReflectiveOperationException {
        registerPlugins();
        // The job must name a reader. Only its datasource and keyword are used, and read is never
        // called.
        JSONObject stage = job.getJSONObject("reader");
        TaskContext context = new TaskContext();
        context.setReaderDatasource(datasource(stage));
        Reader reader = create(stage, Reader.class);
        reader.init(context);
        return reader.getProjectList();
    }

    private static Datasource datasource(JSONObject stage) {
        JSONObject json = stage.getJSONObject("datasource");
        // A stage without a datasource gets an empty Datasource, so plugins never receive null.
        return json == null ? new Datasource() : json.to(Datasource.class);
    }

    private static <T> T create(JSONObject stage, Class<T> kind) throws ReflectiveOperationException {
        String keyword = stage.getString("keyword");
        String className = BwmPluginRegisterSupervisor.PLUGINS.get(keyword);
        // An unregistered keyword fails with IllegalArgumentException before any class is loaded.
        if (className == null) {
            throw new IllegalArgumentException("no plugin registered under the keyword: " + keyword);
        }
        // The plugin class needs a no-argument constructor, and each call creates a fresh
        // instance.
        Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
        // A keyword registered for another stage kind, such as a writer keyword placed under
        // reader, is rejected here.
        if (!kind.isInstance(plugin)) {
            throw new IllegalArgumentException("the plugin " + keyword + " is not a " + kind.getSimpleName());
        }
        return kind.cast(plugin);
    }

    private static void checked(Response response) {
        if (response != null && !response.isSuccess()) {
            throw new IllegalStateException("pre-check failed: " + response.getErrCode() + ": " + response.getErrMessage());
        }
    }

    private static String save(TaskContext context, JSONObject stage) {
        String output = stage.getString("output");
        // Nothing is written when the stage has no output path or the context holds no package.
        // The path is returned either way, so it is null when the stage sets no output.
        if (output != null && context.getWorkflowProjectPackage() != null) {
            BwmPackageFileOperator.writeFile(context.getWorkflowProjectPackage(), new File(output));
            log.info("package saved to {}", output);
        }
        return output;
    }
}
