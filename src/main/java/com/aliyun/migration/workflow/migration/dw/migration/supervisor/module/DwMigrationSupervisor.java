/*
 * Gathers the reader, convert, writer and DataWorks packages into a shared task context, computes
 * migration statistics from them, then logs and optionally exports the result. Calls must run in
 * the order init, root, close: root loads the packages and stores the statistics result in the
 * context, and close reads that result back. readFile prefers a package already held by the
 * context over its file path. A blank path or a missing file only logs a warning and leaves that
 * package null. The DataWorks package alone has its ids refreshed after it is obtained.
 */
package com.aliyun.migration.workflow.migration.dw.migration.supervisor.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffCommonTools;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.SupervisorTaskContext;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.file.QRCodeImageTool;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.file.StatisticsFileOperator;
import com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.statistics.StatisticsTool;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwMigrationSupervisor {
    private static final Logger log = LoggerFactory.getLogger(DwMigrationSupervisor.class);

    /**
     * Shared state set by init. Every other method dereferences it, so calling them before init
     * throws a NullPointerException.
     */
    SupervisorTaskContext taskContext;

    public void init(SupervisorTaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * Packages must be loaded before the statistics tool is initialised, because init receives
     * whatever the context holds at that moment, possibly null.
     */
    public void root() {

        readFile();

        StatisticsTool statisticsTool = new StatisticsTool();
        statisticsTool.init(taskContext.getReadPkg(), taskContext.getWritePkg(), taskContext.getDataworksPkg());

        // Stored in the context rather than returned, so that close can log and export the same
        // result object.
        taskContext.setStatisticsResult(statisticsTool.makeStatistics());

    }

    /**
     * Each export runs only when its path is non-empty. The QR image encodes the same JSON string
     * that is logged, so both carry identical content.
     */
    public void close() {

        log.info("==================迁移效果==================");
        log.info(JSONObject.toJSONString(taskContext.getStatisticsResult()));
        log.info("==========================================");


        if (!StringUtils.isEmpty(taskContext.getOutputQRCodePath())) {
            log.info("结果二维码输出到路径：{}", taskContext.getOutputQRCodePath());
            QRCodeImageTool.saveQRCodeImage(JSONObject.toJSONString(taskContext.getStatisticsResult()), taskContext.getOutputQRCodePath());
        }

        if (!StringUtils.isEmpty(taskContext.getOutputJsonPath())) {
            log.info("结果JSON输出到路径：{}", taskContext.getOutputJsonPath());
            StatisticsFileOperator.exportJson(taskContext.getStatisticsResult(), taskContext.getOutputJsonPath());
        }

    }

    /**
     * Applies the same steps to each of the four packages in turn. A package already in the
     * context is kept; otherwise one is read from its path if that file exists. Nothing is thrown
     * when a package cannot be found.
     */
    public void readFile() {

        //从文件读取
        if (taskContext.getReadPkg() != null) {
            //已经有输入内容
            log.info("TaskContext中已获取到Reader输出包");
        } else {
            // StringUtils.isEmpty is true for both null and "", so either value falls through to
            // the warning branch.
            if (!StringUtils.isEmpty(taskContext.getReadPkgPath())) {
                if (taskContext.getReadPkg() == null) {
                    // Checking existence first turns a missing file into a logged warning instead
                    // of a read attempt.
                    if (new File(taskContext.getReadPkgPath()).exists()) {
                        log.info("尝试从文件获取Reader输出包");
                        taskContext.setReadPkg(BwmPackageFileOperator.readFile(taskContext.getReadPkgPath()));
                    } else {
                        log.warn("未获取到Reader输出包");
                    }
                } else {
                    //已经有输入内容，正常不会走到这边
                    log.info("TaskContext中已获取到Reader输出包");
                }
            } else {
                log.warn("未获取到Reader输出包");
            }
        }

        //从文件读取
        if (taskContext.getConvertPkg() != null) {
            //已经有输入内容
            log.info("TaskContext中已获取到Convert输出包");
        } else {
            if (!StringUtils.isEmpty(taskContext.getConvertPkgPath())) {
                if (taskContext.getConvertPkg() == null) {
                    if (new File(taskContext.getConvertPkgPath()).exists()) {
                        log.info("尝试从文件获取Convert输出包");
                        taskContext.setConvertPkg(BwmPackageFileOperator.readFile(taskContext.getConvertPkgPath()));
                    } else {
                        log.warn("未获取到Convert输出包");
                    }
                } else {
                    //已经有输入内容，正常不会走到这边
                    log.info("TaskContext中已获取到Convert输出包");
                }
            } else {
                log.warn("未获取到Convert输出包");
            }
        }

        //从文件读取
        if (taskContext.getWritePkg() != null) {
            //已经有输入内容
            log.info("TaskContext中已获取到Writer输出包");
        } else {
            if (!StringUtils.isEmpty(taskContext.getWritePkgPath())) {
                if (taskContext.getWritePkg() == null) {
                    if (new File(taskContext.getWritePkgPath()).exists()) {
                        log.info("尝试从文件获取Writer输出包");
                        taskContext.setWritePkg(BwmPackageFileOperator.readFile(taskContext.getWritePkgPath()));
                    } else {
                        log.warn("未获取到Writer输出包");
                    }
                } else {
                    //已经有输入内容，正常不会走到这边
                    log.info("TaskContext中已获取到Writer输出包");
                }
            } else {
                log.warn("未获取到Writer输出包");
            }
        }

        //从文件读取
        if (taskContext.getDataworksPkg() != null) {
            //已经有输入内容
            log.info("TaskContext中已获取到DataWorks导出包");
            // Ids are refreshed here as well as after a file read, so a DataWorks package gets
            // refreshed ids whichever way it was obtained.
            PackageDiffCommonTools.RefreshIdInPackage(taskContext.getDataworksPkg());
        } else {
            if (!StringUtils.isEmpty(taskContext.getDataworksPkgPath())) {
                if (taskContext.getDataworksPkg() == null) {
                    if (new File(taskContext.getDataworksPkgPath()).exists()) {
                        log.info("尝试从文件获取DataWorks导出包");
                        taskContext.setDataworksPkg(BwmPackageFileOperator.readFile(taskContext.getDataworksPkgPath()));
                        // Refreshes ids on the package just stored, by reading it back from the
                        // context after the setter.
                        PackageDiffCommonTools.RefreshIdInPackage(taskContext.getDataworksPkg());
                    } else {
                        log.warn("未获取到DataWorks导出包");
                    }
                } else {
                    //已经有输入内容，正常不会走到这边
                    log.info("TaskContext中已获取到DataWorks导出包");
                }
            } else {
                log.warn("未获取到DataWorks导出包");
            }
        }

    }

}
