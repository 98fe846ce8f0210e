/*
 * Converts through the migration transformer first, then through the inherited factory path.
 * convertUseMx writes the context's package and a default transformer config into a fresh
 * temporary folder. It runs the transformer with init, load and transform, in that order. It reads
 * back the package file the transformer wrote and passes it through convertPackage, so rewire and
 * the node converters still apply. The folder is deleted whatever the outcome.
 */
package com.aliyun.migration.workflow.migration.common;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DataWorksPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package;
import com.aliyun.dataworks.migrationx.transformer.dataworks.transformer.DataWorksDolphinSchedulerTransformer;
import com.aliyun.dataworks.migrationx.transformer.dataworks.transformer.DataWorksTransformerConfig;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;

/**
 * Converts through the migration transformer first: the package goes to the transformer as a file, and the nodes
 * it hands back with their source task (originScript) are converted by getCustomWorkflowNode and the factory.
 */
public class DataworksMxConverter extends DataworksConverter {

    @Override
    public WorkflowProjectPackage convert() {
        // Stored so export serializes this result.
        targetPackage = convertUseMx();
        return targetPackage;
    }

    @Override
    @SneakyThrows
    public WorkflowProjectPackage convertUseMx() {
        // A new temporary folder on each call; the finally block removes it even when a step
        // throws, so its files are gone afterwards.
        Path workDir = Files.createTempDirectory("mx");
        try {
            File source = workDir.resolve("source.json").toFile();
            BwmPackageFileOperator.writeFile(taskContext.getWorkflowProjectPackage(), source);
            File config = workDir.resolve("mx-config.json").toFile();
            // Writes a default config object; createTransformer parses it back, so overriding that
            // method can change the settings.
            FileUtils.writeStringToFile(config, JSONObject.from(new DataWorksTransformerConfig()).toJSONString(), StandardCharsets.UTF_8);
            DataWorksPackage target = convertUseMxTransform(config.getPath(), source.getPath(), workDir.resolve("target.json").toString());
            // Reads the file the transformer's target package points to, not target.json by name,
            // then converts it like any other package.
            return convertPackage(BwmPackageFileOperator.readFile(target.getPackageFile().getPath()));
        } finally {
            FileUtils.deleteQuietly(workDir.toFile());
        }
    }

    /**
     * The source and target must be of the scheduler and DataWorks package types; any other
     * Package type fails the cast.
     */
    protected DataWorksDolphinSchedulerTransformer createTransformer(File config, Package from, Package to) throws IOException {
        DataWorksTransformerConfig transformerConfig = JSONObject.parseObject(FileUtils.readFileToString(config, StandardCharsets.UTF_8),
            DataWorksTransformerConfig.class);
        return new DataWorksDolphinSchedulerTransformer(transformerConfig, (DolphinSchedulerPackage) from, (DataWorksPackage) to);
    }

    protected DataWorksPackage convertUseMxTransform(String mxConfigFilePath, String sourceFilePath, String targetFilePath) throws Exception {
        DolphinSchedulerPackage fromPackage = new DolphinSchedulerPackage();
        fromPackage.setPackageFile(new File(sourceFilePath));
        DataWorksPackage toPackage = new DataWorksPackage();
        toPackage.setPackageFile(new File(targetFilePath));
        DataWorksDolphinSchedulerTransformer transformer = createTransformer(new File(mxConfigFilePath), fromPackage, toPackage);
        // The transformer's result is its target package, cast to DataWorksPackage.
        transformer.init();
        transformer.load();
        transformer.transform();
        return (DataWorksPackage) transformer.getTargetPackage();
    }
}
