/*
 * Plain stand-in for the migration transformer (a separate product of the maker's, not to be had or rebuilt here):
 * it loads the source package file and hands every task back untransformed, as the node's originScript, so the
 * tool's own converters do the conversion. The target package file is the source package with originScript set.
 */
package com.aliyun.dataworks.migrationx.transformer.dataworks.transformer;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DataWorksPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import org.apache.commons.collections4.ListUtils;

public class DataWorksDolphinSchedulerTransformer {
    private final DolphinSchedulerPackage sourcePackage;
    private final DataWorksPackage targetPackage;
    private WorkflowProjectPackage loaded;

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
    }

    public void transform() throws Exception {
        ListUtils.emptyIfNull(loaded.getWorkflowList()).forEach(workflow -> ListUtils.emptyIfNull(workflow.getWorkflowNodes())
            .stream().filter(node -> node.getOriginScript() == null)
            .forEach(node -> node.setOriginScript(BwmJsonUtil.toJsonString(node))));
        BwmPackageFileOperator.writeFile(loaded, targetPackage.getPackageFile());
    }

    public Package getTargetPackage() {
        return targetPackage;
    }
}
