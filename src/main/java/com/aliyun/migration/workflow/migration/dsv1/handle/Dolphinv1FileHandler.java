/*
 * Loads an exported DolphinScheduler v1 package from a zip/tar file or a folder named by the
 * source-file-path property (default temp/dolphinv1/), adds missing task edges and converts the
 * result to a WorkflowProjectPackage. init must run before read, since read converts the package
 * that init stores. preCheck does its own separate load only to verify the input. The loader comes
 * from getLoader, so subclasses can swap it while reusing the same load path.
 */
package com.aliyun.migration.workflow.migration.dsv1.handle;

import com.alibaba.cola.dto.Response;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.Project;
import com.aliyun.migration.workflow.migration.dsv1.temp.DolphinSchedulerPackageLoader;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.service.DolphinSchedulerV1PackageLoader;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.ProcessMeta;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.TaskNode;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.TaskNodeConnect;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.UdfFunc;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.datasource.DataSource;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.entity.ResourceInfo;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.utils.ZipFileUtil;
import com.aliyun.migration.workflow.migration.dsv1.converter.Dolphinv12WorkflowConvert;
import com.aliyun.migrationx.common.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dolphinv1FileHandler extends AbstractDolphinv1Handler {
    private final static Logger log = LoggerFactory.getLogger(Dolphinv1FileHandler.class);
    /**
     * init fills this through load, and it stays null if the file check in init fails.
     */
    private Dolphinv12WorkflowConvert converter = new Dolphinv12WorkflowConvert();
    protected DolphinSchedulerPackage<
            Project, ProcessMeta, DataSource,
            ResourceInfo, UdfFunc> dolphinSchedulerPackage;

    public Dolphinv1FileHandler(Datasource scheduleDataSource, TaskContext taskContext) {
        super(scheduleDataSource, taskContext);
    }

    @Override
    public void init() {
        // A path that is neither a zip nor a folder is left to preCheck, which reports it.
        if (!ZipFileUtil.checkFileType(scheduleDataSource.getProperties().getOrDefault("source-file-path", "temp/dolphinv1/")).isSuccess()) {
            return;
        }
        dolphinSchedulerPackage = load();
        fixRelation();
    }

    private void fixRelation() {
        // Only the first project's process definitions are processed, and it must exist or get(0)
        // throws. This step adds the edges built from preTasks that the connects already loaded
        // lack.
        for (ProcessMeta processMeta : dolphinSchedulerPackage.getProcessDefinitions().get(dolphinSchedulerPackage.getProjects().get(0).getName())) {
            if (processMeta.getProcessDefinitionJson().getTasks() != null) {
                for (TaskNode taskNode : processMeta.getProcessDefinitionJson().getTasks()) {
                    // A preTasks value of null or the literal [] means the task has no
                    // predecessors, so no edge is added.
                    if (taskNode.getPreTasks() != null && !taskNode.getPreTasks().equals("[]")) {
                        stringToList(taskNode.getPreTasks()).forEach(preTaskName -> {
                            // Predecessors are referenced by name, so each name is mapped back to
                            // a node id within the same process; the result is null when no task
                            // has that name.
                            String from = getNodeIdFromNodeName(processMeta.getProcessDefinitionJson().getTasks(), preTaskName);
                            String to = taskNode.getId();
                            TaskNodeConnect taskNodeConnect = new TaskNodeConnect();
                            taskNodeConnect.setEndPointSourceId(from);
                            taskNodeConnect.setEndPointTargetId(to);
                            // The connect is added only when the list does not already contain an
                            // equal one under TaskNodeConnect.equals, so edges already in the
                            // export are not duplicated.
                            if (!processMeta.getProcessDefinitionConnects().contains(taskNodeConnect)) {
                                processMeta.getProcessDefinitionConnects().add(taskNodeConnect);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * A linear scan returns the id of the first node whose name matches exactly, or null.
     */
    private String getNodeIdFromNodeName(List<TaskNode> nodes, String nodeName){
        for (TaskNode node : nodes) {
            if (node.getName().equals(nodeName)){
                return node.getId();
            }
        }
        return null;
    }
    /**
     * Parses a string array without a JSON library. For ["a", "b"], stripping the outer brackets
     * gives "a", "b". Splitting on commas, then trimming each item and removing its surrounding
     * quotes, yields [a, b].
     */
    private static List<String> stringToList(String str) {
        str = str.replaceAll("^\\[|\\]$", "");
        String[] items = str.split(",");
        List<String> result = new ArrayList<>();
        for (String item : items) {
            item = item.trim().replaceAll("^\"|\"$", "");
            result.add(item);
        }
        return result;
    }

    /**
     * Resolves the path to a data directory, runs the loader over it and returns the loaded
     * package. An IOException is logged and rethrown as a BwmException with
     * DOLPHIN_LOADER_FILE_FAILED.
     */
    protected DolphinSchedulerPackage load(){
        Map<String, String> properties = scheduleDataSource.getProperties();
        String packagePath = properties.getOrDefault("source-file-path", "temp/dolphinv1/");
        File rootDir = new File(packagePath);
        try {
            File dataDir;
            //判断是否是zip或者tar包，如果是进行解压，否则直接传件读取
            if(rootDir.isFile()) {
                dataDir = ZipUtils.decompress(rootDir);
            } else{
                dataDir = rootDir;
            }
            log.info("load.file.success,dataDir:{}", dataDir.getAbsolutePath());
            DolphinSchedulerPackageLoader loader = getLoader(dataDir);
            loader.loadPackage();
            return loader.getDolphinSchedulerPackage();
        } catch (IOException e) {
            log.error("init.dolphin.export.error", e);
            throw BwmException.asBwmException(BwmServiceErrorCode.DOLPHIN_LOADER_FILE_FAILED);
        }
    }

    /**
     * Both load and preCheck use this hook to get their loader; this version returns the v1
     * package loader over the given directory.
     */
    protected DolphinSchedulerPackageLoader getLoader(File rootDir) {
        return new DolphinSchedulerV1PackageLoader(rootDir);
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        Map<String, String> properties = scheduleDataSource.getProperties();
        String packagePath = properties.getOrDefault("source-file-path", "temp/dolphinv1/");
        Response response = ZipFileUtil.checkFileType(packagePath);
        if (!response.isSuccess()) {
            return response;
        }
        try {
            File unzippedDir;
            if (new File(packagePath).isFile()) {
                unzippedDir = ZipUtils.decompress(new File(packagePath));
            } else {
                unzippedDir = new File(packagePath);
            }
            DolphinSchedulerPackageLoader loader = this.getLoader(unzippedDir);
            loader.loadPackage();
        } catch (IOException e) {
            log.error("load.file.error", e);
            return Response.buildFailure(BwmServiceErrorCode.PRE_CHECK_ERROR.getCode(), "load.dolphin.file.error,detail.please.check.log");
        }
        return Response.buildSuccess();
    }

    @Override
    public WorkflowProjectPackage read() {
        return converter.convert(dolphinSchedulerPackage);
    }
}
