/*
 * Loads a DolphinScheduler v3 export from a local path and converts it into a workflow project
 * package. init calls load, which reads the "source-file-path" property (default
 * "temp/dolphinv1/"), decompresses it with ZipUtils when it names a file, and hands the resulting
 * directory to the v3 package loader. The loaded package is kept in a field. read runs the
 * converter over that stored package, so init must run before read.
 */
package com.aliyun.migration.workflow.migration.dsv3.handle;

import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.DolphinSchedulerPackage;
import com.aliyun.migration.workflow.migration.dsv1.temp.DolphinSchedulerPackageLoader;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.service.DolphinSchedulerV3PackageLoader;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.DagData;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.DataSource;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.Project;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.ResourceComponent;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v3.entity.UdfFunc;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.dsv1.handle.Dolphinv1FileHandler;
import com.aliyun.migration.workflow.migration.dsv3.converter.Dolphinv32WorkflowConverter;
import com.aliyun.migrationx.common.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dsv3，文件方式引入
 */
public class Dolphinv3FileHandler extends Dolphinv1FileHandler {
    private static final Logger log = LoggerFactory.getLogger(Dolphinv3FileHandler.class);
    private Dolphinv32WorkflowConverter converter = new Dolphinv32WorkflowConverter();
    /**
     * Set only by init through load; until then it is null and read has nothing loaded to convert.
     */
    protected DolphinSchedulerPackage<Project, DagData, DataSource, ResourceComponent, UdfFunc> dolphinSchedulerPackage;
    private Map<String, Map<String, String>> projectParam;

    @Override
    public void init() {
        this.dolphinSchedulerPackage = load();
    }

    public Dolphinv3FileHandler(Datasource scheduleDataSource, TaskContext taskContext) {
        super(scheduleDataSource, taskContext);
    }

    /**
     * A path naming a regular file is treated as an archive and decompressed. Any other path,
     * including one that does not exist, is used as the data directory as it is. Only IOException
     * is caught; it is logged and rethrown as DOLPHIN_LOADER_FILE_FAILED.
     */
    protected DolphinSchedulerPackage load() {
        Map<String, String> properties = scheduleDataSource.getProperties();
        String packagePath = properties.getOrDefault("source-file-path", "temp/dolphinv1/");
        File rootDir = new File(packagePath);
        try {
            File dataDir;
            if (rootDir.isFile()) {
                dataDir = ZipUtils.decompress(rootDir);
            } else {
                dataDir = rootDir;
            }
            log.info("load.file.success,dataDir:{}", dataDir.getAbsolutePath());
            DolphinSchedulerV3PackageLoader loader = new DolphinSchedulerV3PackageLoader(dataDir);
            loader.loadPackage();
            return loader.getDolphinSchedulerPackage();
        } catch (IOException e) {
            log.error("init.dolphin.export.error", e);
            throw BwmException.asBwmException(BwmServiceErrorCode.DOLPHIN_LOADER_FILE_FAILED);
        }
    }

    /**
     * Builds a v3 loader for the given directory; load creates its own loader directly instead of
     * calling this.
     */
    protected DolphinSchedulerPackageLoader getLoader(File unzippedDir) {
        return new DolphinSchedulerV3PackageLoader(unzippedDir);
    }

    @Override
    public WorkflowProjectPackage read() {

        WorkflowProjectPackage projectPackage = converter.convert(dolphinSchedulerPackage);
        // Workflows whose custom properties are null get an empty map, so every workflow in the
        // returned package carries a non-null map.
        projectPackage.getWorkflowList().forEach(x -> {
            if (x.getCustomProperties() == null) {
                x.setCustomProperties(new HashMap<>());
            }
        });
        return projectPackage;
    }

}
