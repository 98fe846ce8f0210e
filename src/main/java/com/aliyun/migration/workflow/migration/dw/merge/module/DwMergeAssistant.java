/*
 * Merges the scheduling packages of two migration runs into one result package, with all inputs,
 * settings, diffs and outputs held in the shared MergeTaskContext. Callers run init, then root,
 * then exportFile, then close. root loads up to six packages and the merge rules, then diffs the
 * previous and current outputs, resolves the conflicts by the chosen mode, and applies the chosen
 * diffs to a joined base package. The stage field decides what exportFile writes: 0 writes a
 * conflict spreadsheet for the user to edit, 1 writes the merged package. With a SaaS
 * configuration, extra JSON files are written and the output folder is uploaded to OSS on close.
 */
package com.aliyun.migration.workflow.migration.dw.merge.module;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.AbstractPlugin;
import com.aliyun.migration.workflow.migration.common.config.BwmSaasConfiguration;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageSrDiffFileOperator;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageSrMergeFileOperator;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageSrResultStatisticFileOperator;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageSrSnapshotFileOperator;
import com.aliyun.migration.workflow.migration.common.utils.cloud.OssCloudClient;
import com.aliyun.migration.workflow.migration.dw.merge.common.MergeTaskContext;
import com.aliyun.migration.workflow.migration.dw.merge.diff.PackageDiffCompareTool;
import com.aliyun.migration.workflow.migration.dw.merge.diff.PackageDiffConflictTool;
import com.aliyun.migration.workflow.migration.dw.merge.diff.PackageDiffExecuteTool;
import com.aliyun.migration.workflow.migration.dw.merge.diff.PackageDiffFileOperator;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffConflictPair;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffElement;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffCommonTools;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwMergeAssistant extends AbstractPlugin {

    private static final Logger log = LoggerFactory.getLogger(DwMergeAssistant.class);

    /**
     * The only state of this class; root, exportFile and close all read and write it, so init must
     * be called first.
     */
    private MergeTaskContext taskContext;


    public void init(MergeTaskContext taskContext) {

        this.taskContext = taskContext;

    }

    /**
     * readFile must run before readSetting and the switch, because it loads the packages and sets
     * the initial stage. The switch needs a non-null mode by now; readSetting fills it only from
     * the merge.mode key when none was given.
     */
    public void root() {


        readFile();

        readSetting();

        //根据选择的模式执行不同的方法
        switch (taskContext.getMergeMode()) {
            // No diff is computed here: the current convert package becomes the result unchanged,
            // and stage 1 makes exportFile write it as the package.
            case SOURCE_OVERWRITE:
                log.info("用户选择源端覆盖模式，取消Merge操作，直接输出包到指定路径");
                taskContext.setStage(1);
                taskContext.setResultPkg(taskContext.getConvertTPkg());
                break;
            // Every conflict pair takes the source side. Diffs that are not in conflict are
            // applied by merge no matter which mode is chosen.
            case SOURCE_PRIORITY:
                log.info("用户选择源端优先模式，自动完成Merge，直接输出包到指定路径");
                generateDiffAndConflict();
                if (taskContext.getDiffConflictPairs() != null && !taskContext.getDiffConflictPairs().isEmpty()) {
                    taskContext.getDiffConflictPairs().forEach(diffConflictPair -> diffConflictPair.setChoseSrc(true));
                }
                taskContext.setStage(1);
                merge();
                break;
            // Same as the source priority branch, except that every conflict pair takes the target
            // side.
            case TARGET_PRIORITY:
                log.info("用户选择目标端优先模式，自动完成Merge，直接输出包到指定路径");
                generateDiffAndConflict();
                if (taskContext.getDiffConflictPairs() != null && !taskContext.getDiffConflictPairs().isEmpty()) {
                    taskContext.getDiffConflictPairs().forEach(diffConflictPair -> diffConflictPair.setChoseSrc(false));
                }
                taskContext.setStage(1);
                merge();
                break;
            // The stage is forced to 1 even if readFile found a spreadsheet, and
            // generateDiffAndConflict replaces any choices loaded from it.
            case RULES:
                log.info("用户选择规则模式，自动完成Merge，直接输出包到指定路径");
                generateDiffAndConflict();
                if (taskContext.getDiffConflictPairs() != null) {
                    for (DiffConflictPair diffConflictPair : taskContext.getDiffConflictPairs()) {
                        // Only node property updates and workflow property updates are decided by
                        // rule; pairs of any other diff type keep the choseSrc value they already
                        // hold.
                        if (diffConflictPair.getSrcDiffElement().getDiffType().equals(PackageDiffConstant.DiffType.CONVERT_NODE_PROPERTY_UPDATE)) {
                            // The property path is mapped to a property type, and that type's rule
                            // is looked up. readSetting fills an entry for every enum value, so
                            // each known type finds a rule. SOURCE chooses the source side; any
                            // other value chooses the target side.
                            if (taskContext.getMergeNodePropertyRules().get(PackageDiffConstant.WorkflowNodePropertyType.getWorkflowNodePropertyType(diffConflictPair.getSrcDiffElement().getPropertyPath()))
                                    .equals(PackageDiffConstant.SourceOrTarget.SOURCE)) {
                                diffConflictPair.setChoseSrc(true);
                            } else {
                                diffConflictPair.setChoseSrc(false);
                            }
                        } else if (diffConflictPair.getSrcDiffElement().getDiffType().equals(PackageDiffConstant.DiffType.CONVERT_WORKFLOW_PROPERTY_UPDATE)) {
                            // For example, if the workflow rules map the path's type to TARGET,
                            // the equals check fails and choseSrc becomes false.
                            if (taskContext.getMergeWorkflowPropertyRules().get(PackageDiffConstant.WorkflowPropertyType.getWorkflowPropertyType(diffConflictPair.getSrcDiffElement().getPropertyPath()))
                                    .equals(PackageDiffConstant.SourceOrTarget.SOURCE)) {
                                diffConflictPair.setChoseSrc(true);
                            } else {
                                diffConflictPair.setChoseSrc(false);
                            }
                        }
                    }
                }
                taskContext.setStage(1);
                merge();
                break;
            // Two runs of the same command. In the first, readFile finds no spreadsheet, so the
            // stage is 0 and exportFile writes the report. In the second, readFile loads the
            // edited spreadsheet and sets stage 1, and merge uses the user's choices. Any other
            // stage value does nothing.
            case CUSTOM:
                switch (taskContext.getStage()) {
                    case 0:
                        log.info("用户选择自定义模式，分两步手动完成Merge。当前为第一步，生成Merge报表。用户需在报表中完成冲突处理，然后重新运行此命令。");
                        generateDiffAndConflict();
                        break;
                    case 1:
                        log.info("用户选择自定义模式，分两步手动完成Merge。当前为第二步，执行Merge。");
                        merge();
                        break;
                }
                break;
        }
    }

    /**
     * @description 导出结果
     */
    public void exportFile() {

        /*更新包基础信息*/
        freshPackageBasicInfo(taskContext.getResultPkg());
        // The SaaS configuration decides the export path. With no SaaS configuration only the
        // local files are written.
        if (taskContext.getBwmSaasConfiguration() == null) {
            localExport();
        } else {
            saasExport();
        }
    }

    /**
     * @description 本地导出
     */
    public void localExport() {
        // Stage 0 writes the diff and conflict spreadsheet for the user to edit; stage 1 writes
        // the merged package. A write failure ends the run with its cause.
        switch (taskContext.getStage()) {
            case 0:
                try {
                    // All three diff lists and the conflict pairs go into one spreadsheet.
                    // readFile later reads this same file back through getUserMergeChoose for the
                    // second custom step.
                    PackageDiffFileOperator.writeDiffConflictXls(taskContext.getSrcDiffElementList(),
                            taskContext.getCvtDiffElementList(),
                            taskContext.getTgtDiffElementList(),
                            taskContext.getDiffConflictPairs(),
                            new File(taskContext.getResultXlsFilePath()));
                    log.info("DiffConfictXls生成成功:" + taskContext.getResultXlsFilePath());
                } catch (Exception e) {
                    throw new IllegalStateException("DiffConfictXls生成失败:" + taskContext.getResultXlsFilePath(), e);
                }
                break;
            case 1:
                try {
                    // In stage 1 resultPkg comes either from merge or, in source overwrite mode,
                    // from the current convert package.
                    BwmPackageFileOperator.writeFile(taskContext.getResultPkg(), new File(taskContext.getResultPackagePath()));
                    log.info("ResultPkg生成成功:" + taskContext.getResultPackagePath());
                } catch (Exception e) {
                    throw new IllegalStateException("ResultPkg生成失败:" + taskContext.getResultPackagePath(), e);
                }
                break;
        }
    }

    /**
     * @description SAAS导出
     */
    public void saasExport() {
        // Writes the same files as localExport, plus JSON files placed through the SaaS
        // configuration.
        switch (taskContext.getStage()) {
            case 0:
                try {
                    PackageDiffFileOperator.writeDiffConflictXls(taskContext.getSrcDiffElementList(),
                            taskContext.getCvtDiffElementList(),
                            taskContext.getTgtDiffElementList(),
                            taskContext.getDiffConflictPairs(),
                            new File(taskContext.getResultXlsFilePath()));
                    log.info("DiffConfictXls生成成功:" + taskContext.getResultXlsFilePath());

                    //生成MigrationSrDiffFile
                    Map<BwmPackageSrDiffFileOperator.PackageStage, JSONArray> diffElementMap = new HashMap<>();
                    if (!CollectionUtils.isEmpty(taskContext.getSrcDiffElementList())) {
                        diffElementMap.put(BwmPackageSrDiffFileOperator.PackageStage.SOURCE,
                                PackageDiffFileOperator.exportDiffWholeTable(taskContext.getSrcDiffElementList()));
                    }
                    if (!CollectionUtils.isEmpty(taskContext.getCvtDiffElementList())) {
                        diffElementMap.put(BwmPackageSrDiffFileOperator.PackageStage.AFTER_CONVERT,
                                PackageDiffFileOperator.exportDiffWholeTable(taskContext.getCvtDiffElementList()));
                    }
                    if (!CollectionUtils.isEmpty(taskContext.getTgtDiffElementList())) {
                        diffElementMap.put(BwmPackageSrDiffFileOperator.PackageStage.TARGET,
                                PackageDiffFileOperator.exportDiffWholeTable(taskContext.getTgtDiffElementList()));
                    }
                    // With no current convert package, the diff file is built from the current
                    // reader package with the last flag true. In that case no conflict file is
                    // written in stage 0.
                    if (taskContext.getConvertTPkg() == null) {
                        BwmPackageSrDiffFileOperator.writeMigrationSrDiffFile(taskContext.getReadTPkg(), diffElementMap,
                                taskContext.getBwmSaasConfiguration(), true);
                    } else {
                        BwmPackageSrDiffFileOperator
                                .writeMigrationSrDiffFile(taskContext.getConvertTPkg(), diffElementMap,
                                        taskContext.getBwmSaasConfiguration(), false);
                        /*生成MigrationSrConflictFile*/
                        JSONArray conflictElement = PackageDiffFileOperator
                                .exportDiffConflictTable(taskContext.getDiffConflictPairs());
                        BwmPackageSrMergeFileOperator
                                .writeMigrationSrConflictFile(conflictElement, taskContext.getBwmSaasConfiguration());
                    }
                } catch (Exception e) {
                    // One catch covers every write in the block, so files written before the
                    // failing one stay on disk while the run ends.
                    throw new IllegalStateException("DiffConfictXls SR JSON生成失败", e);
                }
                break;
            case 1:
                try {
                    // The package file is written first, then the snapshot, the mapping overview
                    // (current convert package against result) and the conflict table. A failure
                    // stops the remaining writes.
                    BwmPackageFileOperator.writeFile(taskContext.getResultPkg(), new File(taskContext.getResultPackagePath()));
                    log.info("ResultPkg生成成功:" + taskContext.getResultPackagePath());

                    /*生成MigrationSrSnapshotFile*/
                    BwmPackageSrSnapshotFileOperator
                            .writeMigrationSrSnapshotFile(taskContext.getResultPkg(), taskContext.getBwmSaasConfiguration());

                    /*生成MigrationSrResultMappingOverviewFile*/
                    BwmPackageSrResultStatisticFileOperator.writeMigrationSrResultMappingOverviewFile(taskContext.getConvertTPkg(),
                            taskContext.getResultPkg(), taskContext.getBwmSaasConfiguration());

                    /*生成MigrationSrConflictFile*/
                    JSONArray conflictElement = PackageDiffFileOperator
                            .exportDiffConflictTable(taskContext.getDiffConflictPairs());
                    BwmPackageSrMergeFileOperator
                            .writeMigrationSrConflictFile(conflictElement, taskContext.getBwmSaasConfiguration());
                    log.info("ResultPkg SR JSON生成成功");
                } catch (Exception e) {
                    throw new IllegalStateException("ResultPkg SR JSON生成失败", e);
                }
                break;
        }
    }

    /**
     * Chooses between the two close paths with the same SaaS check as exportFile. The local path
     * does nothing.
     */
    public void close() {

        if (taskContext.getBwmSaasConfiguration() == null) {
            localClose();
        } else {
            saasClose();
        }
    }

    /**
     * @description 本地关闭
     */
    public void localClose() {

    }

    /**
     * @description SAAS关闭
     */
    public void saasClose() {
        // Logs are copied before upload, so the copied log folder goes up to OSS along with the
        // other output. A failure ends the run with its cause.
        try {
            copyLogFile();
            uploadFileToOss();
        } catch (Exception e) {
            throw new IllegalStateException("上传文件到OSS失败", e);
        }
    }

    /**
     * @description 拷贝日志文件
     */
    public void copyLogFile() {
        // When there is no current convert package, the log destination comes from the discovery
        // path keyed by the current reader project's id. The id is null if that package or its
        // project is missing. Otherwise the migration log path is used.
        BwmSaasConfiguration bwmSaasConfiguration = taskContext.getBwmSaasConfiguration();
        String logFilePath;
        if (taskContext.getConvertTPkg() == null) {
            logFilePath = bwmSaasConfiguration.getDiscoveryLogFileSavePath(
                    taskContext == null || taskContext.getReadTPkg() == null
                            || taskContext.getReadTPkg().getWorkflowProject() == null
                            ? null : taskContext.getReadTPkg().getWorkflowProject().getProjectId());
        } else {
            logFilePath = bwmSaasConfiguration.getMigrationLogFileSavePath();
        }
        // Relative to the process's working directory. The whole folder is copied into the
        // destination.
        File systemLogFolder = new File("./logs");
        try {
            FileUtils.copyDirectory(systemLogFolder, new File(logFilePath));
        } catch (IOException e) {
            // A copy failure is only logged, so saasClose still goes on to the upload.
            log.warn("拷贝日志文件失败", e);
        }
    }

    /**
     * @description 上传文件到OSS
     */
    public void uploadFileToOss() {
        // Three guards: a missing SaaS, local or OSS section logs a warning and returns before any
        // client is built.
        if (ObjectUtils.isEmpty(taskContext.getBwmSaasConfiguration())) {
            log.warn("未获取到SaaS配置，跳过上传");
            return;
        }
        log.info("开始上传文件到OSS");
        BwmSaasConfiguration bwmSaasConfiguration = taskContext.getBwmSaasConfiguration();
        if (Objects.isNull(bwmSaasConfiguration.getLocal())) {
            log.warn("SaaS配置中local配置为空, 跳过上传");
            return;
        }
        if (Objects.isNull(bwmSaasConfiguration.getOss())) {
            log.warn("SaaS配置中oss配置为空, 跳过上传");
            return;
        }
        OssCloudClient ossCloudClient = new OssCloudClient(bwmSaasConfiguration.getOss().getEndpoint(),
                bwmSaasConfiguration.getOss().getAk(), bwmSaasConfiguration.getOss().getSk());
        // Uploads the local output root folder under the configured OSS root path. That folder can
        // include the log copy made just before.
        ossCloudClient.uploadAndMergeFolder(bwmSaasConfiguration.getOss().getBucket(),
                bwmSaasConfiguration.getOss().getRootPath(), bwmSaasConfiguration.getLocal().getOutputFileSaveRootPath());
        log.info("上传文件到OSS完成");
        // The finish status file is created only after uploadAndMergeFolder returns, so it is
        // never written before the upload call completes.
        ossCloudClient.createFile(bwmSaasConfiguration.getOss().getBucket(),
                bwmSaasConfiguration.getMigrationInstanceStatusFileOssPath(),
                "{\"status\":\"finish\"}");
    }

    /**
     * @description 读取用户规则配置
     */
    private void readSetting() {

        // Without a rules string the mode stays as given; in RULES mode the rule maps are still
        // filled below, with SOURCE for every property.
        if (StringUtils.isEmpty(taskContext.getMergeRules()) && taskContext.getMergeMode() != MergeTaskContext.MergeMode.RULES) {
            // With an empty rules string, a preset mode and preset rule maps are kept as given. In
            // RULES mode the maps are still filled below, and a null parse result leaves every
            // property at SOURCE.
            return;
        }

        //从配置文件中获取用户设置的模式
        if (taskContext.getMergeMode() == null) {
            // The JSON is read only when no mode was preset, so a mode set on the context wins
            // over merge.mode. If the key is absent, the mode stays null.
            JSONObject setting = JSONObject.parseObject(taskContext.getMergeRules());
            if (setting != null && setting.containsKey("merge.mode")) {
                try {
                    // requireNonNull turns an unrecognised value (null from getMergeMode) into an
                    // exception, so it falls back to SOURCE_PRIORITY the same way a parse error
                    // does.
                    taskContext.setMergeMode(Objects.requireNonNull(MergeTaskContext.MergeMode.getMergeMode(setting.getString("merge.mode"))));
                } catch (Exception e) {
                    log.warn("无法解析MergeMode，默认设置为SOURCE_PRIORITY，异常值:{}", setting.getString("merge.mode"));
                    taskContext.setMergeMode(MergeTaskContext.MergeMode.SOURCE_PRIORITY);
                }
            }
        }

        //从配置文件中获取用户设置的WorkflowProperty规则
        if (taskContext.getMergeWorkflowPropertyRules() == null) {
            // Filled only when the map is null, so a map preset on the context is used unchanged
            // and the JSON is ignored. The rules string is parsed again for each section.
            taskContext.setMergeWorkflowPropertyRules(new HashMap<>());
            JSONObject setting = JSONObject.parseObject(taskContext.getMergeRules());
            if (setting != null && setting.containsKey("merge.rules")
                    && setting.getJSONObject("merge.rules").containsKey("workflow.property.update")) {
                setting.getJSONObject("merge.rules").getJSONObject("workflow.property.update").forEach((key, value) -> {
                    try {
                        // An entry whose key or value fails to parse is logged and skipped. The
                        // default loop below then gives that type SOURCE.
                        taskContext.getMergeWorkflowPropertyRules().put(
                                PackageDiffConstant.WorkflowPropertyType.getWorkflowPropertyType(key),
                                PackageDiffConstant.SourceOrTarget.getSourceOrTarget(value.toString()));
                    } catch (Exception e) {
                        log.warn("无法解析WorkflowPropertyType-Source/Target配置对，默认设置为SOURCE，异常值:{} - {}",
                                key, value);
                    }
                });
            }
            // Gives every WorkflowPropertyType a rule. For example, if the JSON maps one type to
            // TARGET, that type keeps TARGET and every other type gets SOURCE.
            Arrays.stream(PackageDiffConstant.WorkflowPropertyType.values()).forEach(type -> {
                if (!taskContext.getMergeWorkflowPropertyRules().containsKey(type)) {
                    taskContext.getMergeWorkflowPropertyRules().put(type, PackageDiffConstant.SourceOrTarget.SOURCE);
                }
            });
        }

        //从配置文件中获取用户设置的NodeProperty规则
        if (taskContext.getMergeNodePropertyRules() == null) {
            // Same steps as the workflow rules, read from node.property.update: a preset map wins,
            // bad entries are skipped, and missing types default to SOURCE.
            taskContext.setMergeNodePropertyRules(new HashMap<>());
            JSONObject setting = JSONObject.parseObject(taskContext.getMergeRules());
            if (setting != null && setting.containsKey("merge.rules")
                    && setting.getJSONObject("merge.rules").containsKey("node.property.update")) {
                setting.getJSONObject("merge.rules").getJSONObject("node.property.update").forEach((key, value) -> {
                    try {
                        taskContext.getMergeNodePropertyRules().put(
                                PackageDiffConstant.WorkflowNodePropertyType.getWorkflowNodePropertyType(key),
                                PackageDiffConstant.SourceOrTarget.getSourceOrTarget(value.toString()));
                    } catch (Exception e) {
                        log.warn("无法解析NodePropertyType-Source/Target配置对，默认设置为SOURCE，异常值:{} - {}",
                                key, value);
                    }
                });
            }
            // Ensures the lookup in root's RULES branch finds an entry for each
            // WorkflowNodePropertyType value.
            Arrays.stream(PackageDiffConstant.WorkflowNodePropertyType.values()).forEach(type -> {
                if (!taskContext.getMergeNodePropertyRules().containsKey(type)) {
                    taskContext.getMergeNodePropertyRules().put(type, PackageDiffConstant.SourceOrTarget.SOURCE);
                }
            });
        }

    }

    /**
     * @description 生成Diff和冲突Diff
     */
    private void generateDiffAndConflict() {

        //生成ReaderDiff、ConvertDiff、WriterDiff
        PackageDiffCompareTool packageDiffCompareTool = new PackageDiffCompareTool();
        // Each compare pairs a previous package (T1) with a current one: reader, convert, and the
        // last writer output against the current DataWorks package. A null result means a package
        // was missing; the convert and target sides then get an empty list.
        List<DiffElement> srcDiffElementList = packageDiffCompareTool.compare(
                taskContext.getReadT1Pkg(), taskContext.getReadTPkg(), PackageDiffConstant.SourceOrTarget.SOURCE);
        // The convert diff compares the previous and current convert outputs; the target diff
        // compares the previous writer output with the current DataWorks package.
        List<DiffElement> cvtDiffElementList = packageDiffCompareTool.compare(
                taskContext.getConvertT1Pkg(), taskContext.getConvertTPkg(), PackageDiffConstant.SourceOrTarget.CONVERT);
        List<DiffElement> tgtDiffElementList = packageDiffCompareTool.compare(
                taskContext.getWriteT1Pkg(), taskContext.getDataworksTPkg(), PackageDiffConstant.SourceOrTarget.TARGET);

        //检查Diff是否正常生成
        if (srcDiffElementList == null) {
            log.warn("需要比对两次迁移的Reader输出包，但未获取到调度数据包");
        } else {
            log.info("ReaderDiff生成成功");
            taskContext.setSrcDiffElementList(srcDiffElementList);
        }
        // A null convert or target diff is stored as an empty list, so merge can call addAll on
        // it.
        if (cvtDiffElementList == null) {
            log.error("需要比对两次迁移的Convert输出包，但未获取到调度数据包");
            taskContext.setCvtDiffElementList(new ArrayList<>());
        } else {
            log.info("ConvertDiff生成成功");
            taskContext.setCvtDiffElementList(cvtDiffElementList);
        }
        if (tgtDiffElementList == null) {
            log.error("需要比对两次迁移的Writer输出包，但未获取到调度数据包");
            taskContext.setTgtDiffElementList(new ArrayList<>());
        } else {
            log.info("WriterDiff生成成功");
            taskContext.setTgtDiffElementList(tgtDiffElementList);
        }

        //生成双端冲突Diff
        PackageDiffConflictTool packageDiffConflictTool = new PackageDiffConflictTool();
        // Receives the raw compare results, which may be null, not the empty lists stored in the
        // context.
        List<DiffConflictPair> diffConflictPairs = packageDiffConflictTool.getConflictDiffIdPairs(cvtDiffElementList, tgtDiffElementList);
        if (diffConflictPairs == null) {
            log.error("欲找到双端Diff的冲突，但未获取到Diff");
            // An empty list lets root's loops and the conflict export run with no pairs.
            taskContext.setDiffConflictPairs(new ArrayList<>());
        } else {
            log.info("DiffConflictPair生成成功");
            taskContext.setDiffConflictPairs(diffConflictPairs);
        }

    }

    /**
     * @description 执行Merge
     */
    private void merge() {

        log.info("开始执行合并");

        // Each merge builds a new tool and a new base package, so nothing carries over between
        // runs.
        PackageDiffExecuteTool packageDiffExecuteTool = new PackageDiffExecuteTool();
        // The base package is built from the previous and current convert, previous writer and
        // current DataWorks packages (each pair old, new) before any diff is applied.
        WorkflowProjectPackage resultPackage = packageDiffExecuteTool.joinAllPackage(
                taskContext.getConvertT1Pkg(), taskContext.getConvertTPkg(), taskContext.getWriteT1Pkg(), taskContext.getDataworksTPkg());

        log.info("开始执行Merge");
        // Convert diffs are added before target diffs, and executeDiff receives them in that
        // order.
        List<DiffElement> diffElements = new ArrayList<>();
        // Both diff lists must be non-null here; generateDiffAndConflict leaves an empty list for a
        // missing package.
        diffElements.addAll(taskContext.getCvtDiffElementList());
        diffElements.addAll(taskContext.getTgtDiffElementList());
        // Uses the choseSrc value on each conflict pair, set in root or read from the spreadsheet,
        // to pick the ids of the diffs that take effect.
        List<String> effectDiffElementIds = packageDiffExecuteTool.listEffectDiffElementId(diffElements,
                taskContext.getDiffConflictPairs());
        // Only the chosen ids are applied. resultPackage is then stored as the result, so the
        // applied diffs must be on that same object.
        packageDiffExecuteTool.executeDiff(diffElements, effectDiffElementIds, resultPackage);

        // This is the package that exportFile refreshes and writes in stage 1.
        taskContext.setResultPkg(resultPackage);
    }

    /**
     * @description 读取文件
     */
    private void readFile() {

        //读取上次ReaderOutput包
        if (taskContext.getReadT1Pkg() != null) {
            // The same pattern is used for all six packages: a package already on the context
            // wins, then a file is read if its path is non-empty and exists, and otherwise the
            // package stays null.
            log.info("TaskContext中已获取到上次迁移的Reader包");
        } else if (!StringUtils.isEmpty(taskContext.getReaderOutputT1Path())
                && taskContext.getReadT1Pkg() == null
                && new File(taskContext.getReaderOutputT1Path()).exists()) {
            log.info("尝试从文件获取上次迁移的Reader包");
            // Read without an extended script path, unlike the convert packages below.
            taskContext.setReadT1Pkg(BwmPackageFileOperator.readFile(taskContext.getReaderOutputT1Path()));
        } else {
            log.info("无法获取上次迁移的Reader包");
        }

        //读取本次ReaderOutput包
        if (taskContext.getReadTPkg() != null) {
            log.info("TaskContext中已获取到本次迁移的Reader包");
        } else if (!StringUtils.isEmpty(taskContext.getReaderOutputTPath())
                && taskContext.getReadTPkg() == null
                && new File(taskContext.getReaderOutputTPath()).exists()) {
            log.info("尝试从文件获取本次迁移的Reader包");
            taskContext.setReadTPkg(BwmPackageFileOperator.readFile(taskContext.getReaderOutputTPath()));
        } else {
            log.info("无法获取本次迁移的Reader包");
        }

        //读取上次ConvertOutput包
        if (taskContext.getConvertT1Pkg() != null) {
            log.info("TaskContext中已获取到上次迁移的Convert包");
        } else if (!StringUtils.isEmpty(taskContext.getConvertOutputT1Path())
                && taskContext.getConvertT1Pkg() == null
                && new File(taskContext.getConvertOutputT1Path()).exists()) {
            log.info("尝试从文件获取上次迁移的Convert包");
            // The convert packages are read together with their extended script path.
            taskContext.setConvertT1Pkg(BwmPackageFileOperator.readFile(taskContext.getConvertOutputT1Path(),
                    taskContext.getConvertOutputT1ExtendedScriptPath()));
        } else {
            log.info("无法未获取到上次迁移的Convert包");
        }

        //读取本次ConvertOutput包
        if (taskContext.getConvertTPkg() != null) {
            log.info("TaskContext中已获取到本次迁移的Convert包");
        } else if (!StringUtils.isEmpty(taskContext.getConvertOutputTPath())
                && taskContext.getConvertTPkg() == null
                && new File(taskContext.getConvertOutputTPath()).exists()) {
            log.info("尝试从文件获取本次迁移的Convert包");
            taskContext.setConvertTPkg(BwmPackageFileOperator.readFile(taskContext.getConvertOutputTPath(),
                    taskContext.getConvertOutputTExtendedScriptPath()));
        } else {
            log.info("无法未获取到本次迁移的Convert包");
        }

        //读取上次WriterOutput包
        if (taskContext.getWriteT1Pkg() != null) {
            log.info("TaskContext中已获取到上次迁移的Writer包");
        } else if (!StringUtils.isEmpty(taskContext.getWriteOutputT1Path())
                && taskContext.getWriteT1Pkg() == null
                && new File(taskContext.getWriteOutputT1Path()).exists()) {
            log.info("尝试从文件获取上次迁移的Writer包");
            taskContext.setWriteT1Pkg(BwmPackageFileOperator.readFile(taskContext.getWriteOutputT1Path()));
        } else {
            log.info("无法获取到上次迁移的Writer包");
        }

        //读取当前Dataworks包
        if (taskContext.getDataworksTPkg() != null) {
            log.info("TaskContext中已获取到当前DataWorks Reader包");
            // Ids are refreshed on both load paths, before the target compare and the package join
            // use this package.
            PackageDiffCommonTools.RefreshIdInPackage(taskContext.getDataworksTPkg());
        } else if (!StringUtils.isEmpty(taskContext.getTargetOutputTPath())
                && taskContext.getDataworksTPkg() == null
                && new File(taskContext.getTargetOutputTPath()).exists()) {
            log.info("尝试从文件当前DataWorks Reader包");
            taskContext.setDataworksTPkg(BwmPackageFileOperator.readFile(taskContext.getTargetOutputTPath()));
            // Same id refresh for a package loaded from file.
            PackageDiffCommonTools.RefreshIdInPackage(taskContext.getDataworksTPkg());
        } else {
            log.info("无法获取到当前DataWorks Reader包");
        }

        //判断阶段
        if (taskContext.getSrcDiffElementList() == null
                && taskContext.getCvtDiffElementList() == null
                && taskContext.getTgtDiffElementList() == null
                && taskContext.getDiffConflictPairs() == null) {
            //尝试从Excel中获取选择
            if (!StringUtils.isEmpty(taskContext.getResultXlsFilePath())
                    && new File(taskContext.getResultXlsFilePath()).exists()) {
                log.info("Merge报表状态：尝试从文件获取Merge报表");
                List<DiffElement> srcDiffElementList = new ArrayList<>();
                List<DiffElement> cvtDiffElementList = new ArrayList<>();
                List<DiffElement> tgtDiffElementList = new ArrayList<>();
                List<DiffConflictPair> diffConflictPairs = new ArrayList<>();
                // Parses the spreadsheet into the four empty lists passed in, including the user's
                // conflict choices.
                PackageDiffFileOperator.getUserMergeChoose(
                        new File(taskContext.getResultXlsFilePath()),
                        srcDiffElementList,
                        cvtDiffElementList,
                        tgtDiffElementList,
                        diffConflictPairs);
                taskContext.setSrcDiffElementList(srcDiffElementList);
                taskContext.setCvtDiffElementList(cvtDiffElementList);
                taskContext.setTgtDiffElementList(tgtDiffElementList);
                taskContext.setDiffConflictPairs(diffConflictPairs);
                // The existence of the spreadsheet file alone switches custom mode to its second
                // step. Without the file, the first step runs again.
                taskContext.setStage(1);
            } else {
                log.info("Merge报表状态：未获取到Merge报表");
                taskContext.setStage(0);
            }
        } else {
            log.info("Merge报表状态：TaskContext中已存在");
            // Diffs already on the context count as a finished report, so the merge step follows
            // directly.
            taskContext.setStage(1);
        }
    }

}
