/*
 * Plain stand-in for the migration transformer (a separate product of the maker's, not to be had or rebuilt here):
 * it loads the source package file and hands every task back untransformed, as the node's originScript, so the
 * tool's own converters do the conversion. The target package file is the source package with originScript set.
 * When the package's filePath names a DolphinScheduler export (as the DolphinScheduler readers set it), a node's
 * originScript is its task as exported (1.x TaskNode, 2.x/3.x TaskDefinition, found in the node's process definition
 * by id or code = node id);
 * otherwise it is the node's own JSON.
 */
package com.aliyun.dataworks.migrationx.transformer.dataworks.transformer;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.service.DolphinSchedulerV1PackageLoader;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.service.DolphinSchedulerV3PackageLoader;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.v139.ProcessMeta;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.DagData;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DataWorksPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migrationx.common.utils.GsonUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FileUtils;

@SuppressWarnings("unchecked")
public class DataWorksDolphinSchedulerTransformer {
    private final DolphinSchedulerPackage sourcePackage;
    private final DataWorksPackage targetPackage;
    private WorkflowProjectPackage loaded;
    private final Map<String, String> tasks = new HashMap<>();

    public DataWorksDolphinSchedulerTransformer(DataWorksTransformerConfig config, DolphinSchedulerPackage sourcePackage,
        DataWorksPackage targetPackage) {
        DataWorksTransformerConfig.setConfig(config == null ? new DataWorksTransformerConfig() : config);
        this.sourcePackage = sourcePackage;
        this.targetPackage = targetPackage;
    }

    public void init() throws Exception {
    }

    public void load() throws Exception {
        loaded = BwmPackageFileOperator.readFile(sourcePackage.getPackageFile().getPath());
        File root = loaded.getFilePath() == null ? null : new File(loaded.getFilePath());
        if (root == null || !new File(root, "projects.json").isFile()) {
            return;
        }
        File info = new File(root, "package_info.json");
        String version = info.isFile()
            ? GsonUtils.fromJsonString(FileUtils.readFileToString(info, StandardCharsets.UTF_8), JsonObject.class).get("version").getAsString() : "";
        if (version.startsWith("1.")) {
            DolphinSchedulerV1PackageLoader loader = new DolphinSchedulerV1PackageLoader(root);
            loader.loadPackage();
            Map<String, List<ProcessMeta>> definitions = loader.getDolphinSchedulerPackage().getProcessDefinitions();
            definitions.values().forEach(list -> list.forEach(pd ->
                ListUtils.emptyIfNull(pd.getProcessDefinitionJson().getTasks()).forEach(t -> tasks.put(Objects.toString(pd.getProcessDefinitionId(), pd.getProcessDefinitionName()) + "/" + t.getId(), GsonUtils.defaultGson.toJson(t)))));
        } else {
            DolphinSchedulerV3PackageLoader loader = new DolphinSchedulerV3PackageLoader(root);
            loader.loadPackage();
            Map<String, List<DagData>> definitions = loader.getDolphinSchedulerPackage().getProcessDefinitions();
            definitions.values().forEach(list -> list.forEach(dag ->
                ListUtils.emptyIfNull(dag.getTaskDefinitionList()).forEach(t -> tasks.put(dag.getProcessDefinition().getCode() + "/" + t.getCode(), GsonUtils.defaultGson.toJson(t)))));
        }
    }

    public void transform() throws Exception {
        ListUtils.emptyIfNull(loaded.getWorkflowList()).forEach(workflow -> ListUtils.emptyIfNull(workflow.getWorkflowNodes())
            .stream().filter(node -> node.getOriginScript() == null)
            .forEach(node -> node.setOriginScript(tasks.getOrDefault(workflow.getWorkflowId() + "/" + node.getNodeId(), BwmJsonUtil.toJsonString(node)))));
        BwmPackageFileOperator.writeFile(loaded, targetPackage.getPackageFile());
    }

    public Package getTargetPackage() {
        return targetPackage;
    }
}
