/*
 * Writes diff elements from three sides (migration source, conversion result and target) and the
 * conflicts between them into an xls workbook, reads that workbook back after the user edits it,
 * and also gives JSON forms of the same lists. writeDiffConflictXls builds the overview sheet, the
 * conflict sheet and three detail sheets, and every cell goes through fillNewRow as a string.
 * getUserMergeChoose reads the workbook back by sheet name and fixed column position.
 * getDiffFromTable rebuilds elements from each detail sheet into a map keyed by diff ID, and each
 * conflict row is then resolved against the conversion and target maps. Because reading depends on
 * positions, the sheet names and column order used when writing must stay in step with the indexes
 * used when reading.
 */
package com.aliyun.migration.workflow.migration.dw.merge.diff;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.constant.report.StatisticsReportConstant;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffConflictPair;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.DiffElement;
import com.aliyun.migration.workflow.migration.dw.merge.diff.common.PackageDiffConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * The class keeps no state and every method is static; the generated log field is used only when
 * getUserMergeChoose gets no usable merge file.
 */
@Slf4j
public class PackageDiffFileOperator {

    /**
     * 导出DiffConflictXls文件
     */
    public static void writeDiffConflictXls(List<DiffElement> srcDiffElementList, List<DiffElement> cvtDiffElementList, List<DiffElement> tgtDiffElementList, List<DiffConflictPair> diffConflictPair, File targetFile) throws IOException {
        // HSSF produces the binary .xls format, which is the only extension getUserMergeChoose
        // accepts when it reads the file back.
        HSSFWorkbook workbook = new HSSFWorkbook();
        // The combined list feeds only the overview counts; a null or empty side adds nothing,
        // because isEmpty is true for null.
        List<DiffElement> diffElements = new ArrayList<>();
        diffElements.addAll(CollectionUtils.isEmpty(srcDiffElementList) ? new ArrayList<>() : srcDiffElementList);
        diffElements.addAll(CollectionUtils.isEmpty(cvtDiffElementList) ? new ArrayList<>() : cvtDiffElementList);
        diffElements.addAll(CollectionUtils.isEmpty(tgtDiffElementList) ? new ArrayList<>() : tgtDiffElementList);
        // Sheets appear as tabs in creation order: overview first, then conflicts, then the three
        // detail sheets.
        exportDiffOverviewTable(workbook, diffElements, diffConflictPair);
        exportDiffConflictTable(workbook, diffConflictPair);
        // These three sheet names must match, character for character, the names
        // getUserMergeChoose looks up when it reads the file back.
        exportDiffWholeTable(workbook, srcDiffElementList, "修改明细（迁移源端）");
        exportDiffWholeTable(workbook, cvtDiffElementList, "修改明细（迁移转换结果）");
        exportDiffWholeTable(workbook, tgtDiffElementList, "修改明细（迁移目标端）");
        // A name ending in .xls is used as the file itself; any other path is treated as a
        // directory, so /out/diff becomes /out/diff/LHMPackageOverview.xls.
        File overviewFile = targetFile;
        if (!targetFile.getName().endsWith(".xls")) {
            overviewFile = new File(targetFile, "LHMPackageOverview.xls");
        }
        // The parent directory is created on demand. FileOutputStream would fail if it did not
        // exist. A bare file name has no parent and goes to the working directory.
        if (overviewFile.getParentFile() != null && !overviewFile.getParentFile().exists()) {
            FileUtils.forceMkdir(overviewFile.getParentFile());
        }
        if (!overviewFile.exists()) {
            overviewFile.createNewFile();
        }
        // FileOutputStream opened without append truncates an existing file, so a workbook from an
        // earlier run is replaced in full.
        FileOutputStream fileOut = new FileOutputStream(overviewFile);
        workbook.write(fileOut);
        workbook.close();
        fileOut.close();
    }

    /**
     * 将DiffElement导入至xls的表格中
     * @param workbook 需要输出的xls文件
     * @param diffElements 需要输出的DiffElement
     * @param sheetName 表格名称
     */
    public static void exportDiffWholeTable(HSSFWorkbook workbook, List<DiffElement> diffElements, String sheetName){
        // A null list produces no sheet at all, and getDiffFromTable later returns nothing for the
        // missing name.
        if(diffElements == null){
            return;
        }
        HSSFSheet sheet = workbook.createSheet(sheetName);
        // Row 0 holds the header and data starts at row 1, which is why both readers begin at
        // line_index 1.
        Integer lineIndex = 0;
        // The column order is fixed: 0 ID, 1 type description, 2 and 3 workflow, 4 and 5 node, 6
        // relation, 7 property, 8 value, 9 comment, 10 child IDs. getDiffFromTable reads exactly
        // these indexes.
        fillNewRow(sheet.createRow(lineIndex++), List.of("修改行为ID", "修改类型", "工作流ID", "工作流名称", "节点ID", "节点名称", "血缘关系", "属性名称", "属性值", "描述", "子修改"));
        // The outer loop groups rows by the enum's declaration order, so all elements of the first
        // type come first. Each element is checked once per type, so the work is types times
        // elements.
        for(PackageDiffConstant.DiffType diffType:PackageDiffConstant.DiffType.values()){
            for (DiffElement diffElement : diffElements) {
                if (diffElement.getDiffType().equals(diffType)) {
                    // The workflow columns fall back to the node's workflow when no workflow is
                    // set. A relation becomes from->to(type), for example 12->34(X). The child ID
                    // list is written through toString as [a, b], which getDiffFromTable strips
                    // back apart.
                    fillNewRow(sheet.createRow(lineIndex++),
                            List.of(diffElement.getDiffId(),
                                    diffElement.getDiffType().getDescription(),
                                    diffElement.getWorkflow() != null ? diffElement.getWorkflow().getWorkflowId() : (diffElement.getWorkflowNode() == null ? "" : diffElement.getWorkflowNode().getWorkflowId()),
                                    diffElement.getWorkflow() != null ? diffElement.getWorkflow().getWorkflowName() : (diffElement.getWorkflowNode() == null ? "" : diffElement.getWorkflowNode().getWorkflowName()),
                                    diffElement.getWorkflowNode() != null ? diffElement.getWorkflowNode().getNodeId() : "",
                                    diffElement.getWorkflowNode() != null ? diffElement.getWorkflowNode().getNodeName() : "",
                                    diffElement.getRelation() != null ? diffElement.getRelation().getFrom() + "->" + diffElement.getRelation().getTo() + "(" + diffElement.getRelation().getReType() + ")" : "",
                                    diffElement.getPropertyPath() != null ? diffElement.getPropertyPath() : "",
                                    diffElement.getPropertyValue() != null ? diffElement.getPropertyValue() : "",
                                    diffElement.getComment() != null? diffElement.getComment() : "",
                                    diffElement.getChildDiffId() != null? diffElement.getChildDiffId().toString() : ""));
                }
            }
        }
    }

    /**
     * 导出json格式的diff列表
     */
    public static JSONArray exportDiffWholeTable(List<DiffElement> diffElements) {
        // In the JSON form, absent values are null rather than "", rows keep input order instead
        // of being grouped by type, and project ID and name are added. A null or empty list gives
        // an empty array.
        JSONArray jsonArray = new JSONArray();
        if(CollectionUtils.isEmpty(diffElements)){
            return jsonArray;
        }
        for (DiffElement diffElement : diffElements) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", diffElement.getDiffId());
            // diff_type carries the readable description, not the enum constant name.
            jsonObject.put("diff_type", diffElement.getDiffType().getDescription());
            jsonObject.put("project_id", diffElement.getProject() != null ? diffElement.getProject().getProjectId() : null);
            jsonObject.put("project_name", diffElement.getProject() != null ? diffElement.getProject().getName() : null);
            jsonObject.put("workflow_id", diffElement.getWorkflow() != null ? diffElement.getWorkflow().getWorkflowId() : (diffElement.getWorkflowNode() == null ? null : diffElement.getWorkflowNode().getWorkflowId()));
            jsonObject.put("workflow_name", diffElement.getWorkflow() != null ? diffElement.getWorkflow().getWorkflowName() : (diffElement.getWorkflowNode() == null ? null : diffElement.getWorkflowNode().getWorkflowName()));
            jsonObject.put("node_id", diffElement.getWorkflowNode() != null ? diffElement.getWorkflowNode().getNodeId() : null);
            jsonObject.put("node_name", diffElement.getWorkflowNode() != null ? diffElement.getWorkflowNode().getNodeName() : null);
            jsonObject.put("relation", diffElement.getRelation() != null ? diffElement.getRelation().getFrom() + "->" + diffElement.getRelation().getTo() + "(" + diffElement.getRelation().getReType() + ")" : null);
            jsonObject.put("property_name", diffElement.getPropertyPath() != null ? diffElement.getPropertyPath() : null);
            jsonObject.put("property_value", diffElement.getPropertyValue() != null ? diffElement.getPropertyValue() : null);
            jsonObject.put("description", diffElement.getComment() != null ? diffElement.getComment() : null);
            jsonObject.put("child_diff", diffElement.getChildDiffId() != null ? diffElement.getChildDiffId().toString() : null);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * 将DiffElement导入至xls的表格中
     * @param workbook 需要输出的xls文件
     * @param diffElements 需要输出的DiffElement
     * @param diffType 需要输出的DiffType
     */
    public static void exportDiffTable(HSSFWorkbook workbook, List<DiffElement> diffElements, PackageDiffConstant.DiffType diffType){
        // The sheet is named after the enum constant, and HSSF rejects a second sheet with the
        // same name, so each type can be exported only once per workbook.
        HSSFSheet sheet = workbook.createSheet(diffType.name());
        Integer lineIndex = 0;
        // This layout has no type column, so every field sits one column left of the detail
        // sheets, and getDiffFromTable's indexes do not fit it.
        fillNewRow(sheet.createRow(lineIndex++), List.of("修改行为ID", "工作流ID", "工作流名称", "节点ID", "节点名称", "血缘关系", "属性名称", "属性值", "描述", "子修改"));
        for(DiffElement diffElement : diffElements) {
            if(diffElement.getDiffType().equals(diffType)){
                fillNewRow(sheet.createRow(lineIndex++),
                        List.of(diffElement.getDiffId(),
                                diffElement.getWorkflow() != null ? diffElement.getWorkflow().getWorkflowId() : (diffElement.getWorkflowNode() == null ? "" : diffElement.getWorkflowNode().getWorkflowId()),
                                diffElement.getWorkflow() != null ? diffElement.getWorkflow().getWorkflowName() : (diffElement.getWorkflowNode() == null ? "" : diffElement.getWorkflowNode().getWorkflowName()),
                                diffElement.getWorkflowNode() != null ? diffElement.getWorkflowNode().getNodeId() : "",
                                diffElement.getWorkflowNode() != null ? diffElement.getWorkflowNode().getNodeName() : "",
                                diffElement.getRelation() != null ? diffElement.getRelation().getFrom() + "->" + diffElement.getRelation().getTo() + "(" + diffElement.getRelation().getReType() + ")" : "",
                                diffElement.getPropertyPath() != null ? diffElement.getPropertyPath() : "",
                                diffElement.getPropertyValue() != null ? diffElement.getPropertyValue() : "",
                                diffElement.getComment() != null? diffElement.getComment() : "",
                                diffElement.getChildDiffId() != null? diffElement.getChildDiffId().toString() : ""));
            }
        }
    }

    /**
     * 将DiffConflict导入至xls的表格中
     * @param workbook 需要输出的xls文件
     * @param diffConflictPairs 需要输出的DiffConflict
     */
    public static void exportDiffConflictTable(HSSFWorkbook workbook, List<DiffConflictPair> diffConflictPairs) {
        if(diffConflictPairs == null){
            return;
        }
        // The header has eight columns; getUserMergeChoose reads back only columns 0, 1, 2 and 7,
        // so the two detail columns are for display only.
        HSSFSheet sheet = workbook.createSheet("冲突处理");
        Integer lineIndex = 0;
        fillNewRow(sheet.createRow(lineIndex++), List.of("源端修改行为ID", "目标端修改行为ID", "冲突类型", "源端修改类型", "目标端修改类型", "源端修改详情", "目标端修改详情", "采纳源端/目标端（S/T，默认S）"));
        for (DiffConflictPair diffConflictPair : diffConflictPairs) {
            // The nine labels pair by position with the nine values built below, and joinDict
            // needs at least as many values as labels.
            List<String> subHead = List.of("工作流ID", "工作流名称", "节点ID", "节点名称", "血缘关系", "属性名称", "属性值", "描述", "子修改");
            DiffElement srcDiffElement = diffConflictPair.getSrcDiffElement();
            DiffElement tgtDiffElement = diffConflictPair.getTargetDiffElement();
            List<String> srcInfoDetail = List.of(srcDiffElement.getWorkflow() != null ? srcDiffElement.getWorkflow().getWorkflowId() : (srcDiffElement.getWorkflowNode() == null ? "" : srcDiffElement.getWorkflowNode().getWorkflowId()),
                    srcDiffElement.getWorkflow() != null ? srcDiffElement.getWorkflow().getWorkflowName() : (srcDiffElement.getWorkflowNode() == null ? "" : srcDiffElement.getWorkflowNode().getWorkflowName()),
                    srcDiffElement.getWorkflowNode() != null ? srcDiffElement.getWorkflowNode().getNodeId() : "",
                    srcDiffElement.getWorkflowNode() != null ? srcDiffElement.getWorkflowNode().getNodeName() : "",
                    srcDiffElement.getRelation() != null ? srcDiffElement.getRelation().getFrom() + "->" + srcDiffElement.getRelation().getTo() + "(" + srcDiffElement.getRelation().getReType() + ")" : "",
                    srcDiffElement.getPropertyPath() != null ? srcDiffElement.getPropertyPath() : "",
                    srcDiffElement.getPropertyValue() != null ? srcDiffElement.getPropertyValue() : "",
                    srcDiffElement.getComment() != null ? srcDiffElement.getComment() : "",
                    srcDiffElement.getChildDiffId() != null ? srcDiffElement.getChildDiffId().toString() : "");
            List<String> tgtInfoDetail = List.of(tgtDiffElement.getWorkflow() != null ? tgtDiffElement.getWorkflow().getWorkflowId() : (tgtDiffElement.getWorkflowNode() == null ? "" : tgtDiffElement.getWorkflowNode().getWorkflowId()),
                    tgtDiffElement.getWorkflow() != null ? tgtDiffElement.getWorkflow().getWorkflowName() : (tgtDiffElement.getWorkflowNode() == null ? "" : tgtDiffElement.getWorkflowNode().getWorkflowName()),
                    tgtDiffElement.getWorkflowNode() != null ? tgtDiffElement.getWorkflowNode().getNodeId() : "",
                    tgtDiffElement.getWorkflowNode() != null ? tgtDiffElement.getWorkflowNode().getNodeName() : "",
                    tgtDiffElement.getRelation() != null ? tgtDiffElement.getRelation().getFrom() + "->" + tgtDiffElement.getRelation().getTo() + "(" + tgtDiffElement.getRelation().getReType() + ")" : "",
                    tgtDiffElement.getPropertyPath() != null ? tgtDiffElement.getPropertyPath() : "",
                    tgtDiffElement.getPropertyValue() != null ? tgtDiffElement.getPropertyValue() : "",
                    tgtDiffElement.getComment() != null ? tgtDiffElement.getComment() : "",
                    tgtDiffElement.getChildDiffId() != null ? tgtDiffElement.getChildDiffId().toString() : "");
            // joinDict turns each side into one multi-line cell, such as 工作流ID:wf1, then a
            // newline, then 工作流名称:… for each field.
            String srcDiffInfo = joinDict(subHead, srcInfoDetail);
            String tgtDiffInfo = joinDict(subHead, tgtInfoDetail);
            // The decision column shows T only when choseSrc is non-null and false. For example,
            // null gives S, true gives S and false gives T. The reader maps T to false and
            // anything else to true, so a written decision survives the round trip.
            fillNewRow(sheet.createRow(lineIndex++),
                    List.of(diffConflictPair.getSrcDiffElement().getDiffId(),
                            diffConflictPair.getTargetDiffElement().getDiffId(),
                            diffConflictPair.getDiffConflictType().getDescription(),
                            diffConflictPair.getSrcDiffElement().getDiffType().getDescription(),
                            diffConflictPair.getTargetDiffElement().getDiffType().getDescription(),
                            srcDiffInfo,
                            tgtDiffInfo,
                            diffConflictPair.getChoseSrc() != null && !Boolean.TRUE.equals(diffConflictPair.getChoseSrc()) ? "T" : "S"));
        }
    }

    /**
     * 导出json格式的DiffConflict列表
     */
    public static JSONArray exportDiffConflictTable(List<DiffConflictPair> diffConflictPairs) {
        // Only IDs, the conflict type description and the decision are exported, and the decision
        // follows the same T/S rule as the sheet.
        JSONArray jsonArray = new JSONArray();
        if(CollectionUtils.isEmpty(diffConflictPairs)){
            return jsonArray;
        }
        for (DiffConflictPair diffConflictPair : diffConflictPairs) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("src_diff_id", diffConflictPair.getSrcDiffElement().getDiffId());
            jsonObject.put("tgt_diff_id", diffConflictPair.getTargetDiffElement().getDiffId());
            jsonObject.put("conflict_type", diffConflictPair.getDiffConflictType().getDescription());
            jsonObject.put("decision", diffConflictPair.getChoseSrc() != null && !Boolean.TRUE.equals(diffConflictPair.getChoseSrc()) ? "T" : "S");
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * 将DiffOverview导入至xls的表格中
     * @param workbook 需要输出的xls文件
     * @param diffElements 需要输出的diffElements
     * @param diffConflictPair 需要输出的diffConflictPair
     */
    public static void exportDiffOverviewTable(HSSFWorkbook workbook, List<DiffElement> diffElements, List<DiffConflictPair> diffConflictPair){
        // Rows 0 to 3 hold totals, followed by a gap row, then one row per source-side type, a
        // gap, the conversion-side types, a gap, and the target-side types.
        HSSFSheet sheet = workbook.createSheet("概览");
        Integer lineIndex = 0;
        // Each total counts elements whose DiffType belongs to that side. The long count is
        // written as text by fillNewRow.
        fillNewRow(sheet.createRow(lineIndex++), List.of("源端Diff总数", diffElements.stream().filter(diffElement -> diffElement.getDiffType().getSourceOrTarget().equals(PackageDiffConstant.SourceOrTarget.SOURCE)).count()));
        fillNewRow(sheet.createRow(lineIndex++), List.of("转换结果Diff总数", diffElements.stream().filter(diffElement -> diffElement.getDiffType().getSourceOrTarget().equals(PackageDiffConstant.SourceOrTarget.CONVERT)).count()));
        fillNewRow(sheet.createRow(lineIndex++), List.of("目标端Diff总数", diffElements.stream().filter(diffElement -> diffElement.getDiffType().getSourceOrTarget().equals(PackageDiffConstant.SourceOrTarget.TARGET)).count()));
        // This size counts every conflict pair passed in, whatever decision the pair already
        // holds.
        fillNewRow(sheet.createRow(lineIndex++), List.of("待解决Diff冲突总数", diffConflictPair.size()));
        // Advancing the index without createRow leaves an uncreated row as a visual gap between
        // sections.
        lineIndex++;
        //将DiffType以及侧、数量等输出
        for (PackageDiffConstant.DiffType diffType : PackageDiffConstant.DiffType.values()) {
            if (diffType.getSourceOrTarget().equals(PackageDiffConstant.SourceOrTarget.SOURCE)) {
                // Each row holds the constant name, its description, the number of elements of
                // exactly that type and a unit word. Types with zero elements still get a row.
                fillNewRow(sheet.createRow(lineIndex++), List.of(diffType.name(), diffType.getDescription(), diffElements.stream().filter(diffElement -> diffElement.getDiffType().equals(diffType)).count(), "个"));
            }
        }
        lineIndex++;
        for (PackageDiffConstant.DiffType diffType : PackageDiffConstant.DiffType.values()) {
            if (diffType.getSourceOrTarget().equals(PackageDiffConstant.SourceOrTarget.CONVERT)) {
                fillNewRow(sheet.createRow(lineIndex++), List.of(diffType.name(), diffType.getDescription(), diffElements.stream().filter(diffElement -> diffElement.getDiffType().equals(diffType)).count(), "个"));
            }
        }
        lineIndex++;
        for (PackageDiffConstant.DiffType diffType : PackageDiffConstant.DiffType.values()) {
            if (diffType.getSourceOrTarget().equals(PackageDiffConstant.SourceOrTarget.TARGET)) {
                fillNewRow(sheet.createRow(lineIndex++), List.of(diffType.name(), diffType.getDescription(), diffElements.stream().filter(diffElement -> diffElement.getDiffType().equals(diffType)).count(), "个"));
            }
        }
        // The zero-based range covers rows 1 to 24 and columns 4 to 15, which is E2:P25. The
        // per-type rows use only columns 0 to 3, so they never reach into this block.
        CellRangeAddress cellRange = new CellRangeAddress(1, 24, 4, 15);
        sheet.addMergedRegion(cellRange);
        CellStyle style = workbook.createCellStyle();
        style.setWrapText(true);
        style.setAlignment(HorizontalAlignment.LEFT);
        style.setVerticalAlignment(VerticalAlignment.TOP);
        Font font = workbook.createFont();
        // The constant must name an IndexedColors entry, or valueOf throws and the workbook is
        // never written.
        font.setColor(IndexedColors.valueOf(StatisticsReportConstant.CAN_MODIFY_COLOR).getIndex());
        style.setFont(font);
        // Row 1 always exists because the second total row is created above, and the text goes
        // into the merged block's top-left cell.
        Cell cell = sheet.getRow(1).createCell(4);
        cell.setCellStyle(style);
        // The wrapping and top-left alignment set above let this long help text show inside the
        // merged block. It tells users that changes without conflict are taken by default and that
        // deletions on either side are not carried over.
        cell.setCellValue("使用说明：\n\n本表格为LHM调度迁移源端与目标端集群Diff&Merge详表。\n\n由于大数据集群迁移是一个持续性过程，时间周期根据规模与复杂度可能从数周至数月不等，因此一边进行迁移一边源端持续性开发、一边迁移一边目标端进行集群适配性改造是比较常见的。通常需要多轮迁移来同步源端的变更（含增量），同时将有选择的保留在目标端的一些改造调整，基于以上情况，LHM调度迁移工具提供了源与目标同步变更时的有选择性Merge能力——识别双端的变更，并提示冲突部分，让用户有选择性的进行向目标端的覆写。常见的双端变更冲突场景：源端、目标端均修改了同一节点的脚本代码。\n\n需要注意的是，双端的异构性导致源端的变更与目标端的变更难以对照、难以合并。考虑到源端变更会反映到转换结果的变化上，而转换结果与目标端的数据结构一致，因此本表格中也会将转换结果的变化展示出来，同样视作源端的变更，基于转换结果的变更与目标端的变更相Merge。Merge行为将发生于调度转换与调度提交之间。\n\n工具将默认采纳无冲突的修改。\n\n为降低实施风险，工具将保守处理用户在源端与目标端的删除动作：\n1. 源端删除：不在目标端上执行相应删除；\n2. 目标端删除：恢复为源端的最新版本。\n若仍需删除，请在工具导入DataWorks后手动删除。可将本表格中记录的删除Diff作为辅助。");
    }

    /**
     * 填充行，所有值均以字符串写入，超长内容会被截断
     * @param row 需要写入的row
     * @param values 需要写入的list数据
     */
    private static void fillNewRow(HSSFRow row, List<Object> values){
        // Each value lands in the column equal to its list position, starting at column 0.
        for (int i = 0; i < values.size(); i++) {
            // The cell starts blank and becomes a string cell once a String is set, so numbers
            // such as counts are also stored as text.
            HSSFCell cell = row.createCell(i, CellType.BLANK);
            // xls cells hold at most 32767 characters. Longer text keeps its first 32000
            // characters between a marker prefix and a trailing " ...", which stays under that
            // limit. String.valueOf turns a null value into the text null.
            cell.setCellValue(String.valueOf(values.get(i)).length() > 32000 ? "(超长异常)" + String.valueOf(values.get(i)).substring(0, 32000) + " ...": String.valueOf(values.get(i)));
        }
    }

    /**
     * Pairs keys and values by index, and each pair ends with a newline, including the last. For
     * example, keys a and b with values 1 and 2 give a:1, newline, b:2, newline.
     */
    public static String joinDict(List<String> keys, List<String> values) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < keys.size(); i++) {
            sb.append(keys.get(i)).append(":").append(values.get(i)).append("\n");
        }
        return sb.toString();
    }

    /**
     * 通过文件获取用户选择的Merge选择
     * @param file 包含修改情况和用户选择的文件
     * @param srcDiffElementList 需要初始化的srcDiffElementList
     * @param cvtDiffElementList 需要初始化的cvtDiffElementList
     * @param tgtDiffElementList 需要初始化的tgtDiffElementList
     * @param diffConflictPair 需要初始化的diffConflictPair
     */
    public static void getUserMergeChoose(File file, List<DiffElement> srcDiffElementList, List<DiffElement> cvtDiffElementList, List<DiffElement> tgtDiffElementList, List<DiffConflictPair> diffConflictPair) {
        // 0.获取输入文件
        if (file == null || !file.exists() || !file.isFile() || !file.getName().endsWith(".xls")) {
            // On a missing, non-file or non-.xls input, the lists stay untouched and the method
            // returns normally after logging. Callers see only empty lists.
            log.error("没有获取到有效的Merge表！");
            return;
        }
        // try-with-resources closes the input stream even when parsing fails.
        try (FileInputStream fis = new FileInputStream(file)) {
            Workbook workbook = new HSSFWorkbook(fis);
            // 1.使用Map加速索引
            Map<String, DiffElement> srcDiffElementMap = new HashMap<>();
            // The maps are keyed by diff ID, so if an ID appears twice in a sheet the later row
            // wins. Each list then receives the map's values in HashMap order, not sheet order.
            PackageDiffFileOperator.getDiffFromTable(workbook, "修改明细（迁移源端）", srcDiffElementMap);
            // The caller's lists are appended to, not replaced, so they should arrive empty.
            srcDiffElementList.addAll(srcDiffElementMap.values());
            Map<String, DiffElement> cvtDiffElementMap = new HashMap<>();
            PackageDiffFileOperator.getDiffFromTable(workbook, "修改明细（迁移转换结果）", cvtDiffElementMap);
            cvtDiffElementList.addAll(cvtDiffElementMap.values());
            Map<String, DiffElement> tgtDiffElementMap = new HashMap<>();
            PackageDiffFileOperator.getDiffFromTable(workbook, "修改明细（迁移目标端）", tgtDiffElementMap);
            tgtDiffElementList.addAll(tgtDiffElementMap.values());
            // 2.获取用户选择的Merge选择
            Sheet sheet = workbook.getSheet("冲突处理");
            // getPhysicalNumberOfRows counts rows that exist, which matches the row index here
            // because the writer creates rows without gaps from 0. If the conflict sheet is
            // absent, sheet is null and the failure is rethrown below.
            for (int line_index = 1; line_index < sheet.getPhysicalNumberOfRows(); line_index++) {
                Row row = sheet.getRow(line_index);
                String srcDiffId = row.getCell(0).getStringCellValue();
                String tgtDiffId = row.getCell(1).getStringCellValue();
                String choose = row.getCell(7).getStringCellValue();
                // The source side of a conflict is looked up in the conversion map, not the source
                // map, matching the sheet's note that conversion changes stand in for source
                // changes. An ID missing from a map leaves that side null.
                diffConflictPair.add(DiffConflictPair.builder()
                        .srcDiffElement(cvtDiffElementMap.get(srcDiffId))
                        .targetDiffElement(tgtDiffElementMap.get(tgtDiffId))
                        .diffConflictType(PackageDiffConstant.DiffConflictType.getDiffConflictType(row.getCell(2).getStringCellValue()))
                        // only T takes the target side; the header says S is the default
                        .choseSrc(!StringUtils.equals(choose, "T"))
                        .build());
            }
        } catch (Exception e) {
            // Any failure is rethrown, so no caller merges with partially filled lists.
            throw new IllegalStateException("获取用户选择失败！", e);
        }
    }

    /**
     *  将xls中的Diff信息读入map中
     * @param workbook 需要读入的xls文件
     * @param tableName 需要读入的表格名称
     * @param diffElements 需要读入的DiffElement
     */
    public static void getDiffFromTable(Workbook workbook, String tableName, Map<String, DiffElement> diffElements) {
        // A missing sheet leaves the map unchanged, so a side that was null when written comes
        // back empty.
        Sheet sheet = workbook.getSheet(tableName);
        if (sheet == null) {
            return;
        }
        for (int line_index = 1; line_index < sheet.getPhysicalNumberOfRows(); line_index++) {
            Row row = sheet.getRow(line_index);
            // Every column is read as a string because fillNewRow stores all values as text. The
            // type is recovered from the description text in column 1, not from the constant name.
            DiffElement diffElement = DiffElement.builder()
                    .diffId(row.getCell(0).getStringCellValue())
                    .diffType(PackageDiffConstant.DiffType.getDiffType(row.getCell(1).getStringCellValue()))
                    .propertyPath(StringUtils.isEmpty(row.getCell(7).getStringCellValue()) ? null : row.getCell(7).getStringCellValue())
                    .propertyValue(StringUtils.isEmpty(row.getCell(8).getStringCellValue()) ? null : row.getCell(8).getStringCellValue())
                    .comment(StringUtils.isEmpty(row.getCell(9).getStringCellValue()) ? null : row.getCell(9).getStringCellValue())
                    .childDiffId(StringUtils.isEmpty(row.getCell(10).getStringCellValue()) ? null : new ArrayList<>(List.of(row.getCell(10).getStringCellValue().replaceAll("[\\[\\]]", "").split(", "))))
                    .build();
            // 替换原来的workflow等字段
            String workflowId = row.getCell(2).getStringCellValue();
            String workflowName = row.getCell(3).getStringCellValue();
            String workflowNodeId = row.getCell(4).getStringCellValue();
            String workflowNodeName = row.getCell(5).getStringCellValue();
            String relation = row.getCell(6).getStringCellValue();
            // The element type of the diff type decides which reference object is rebuilt, and
            // only its ID and name fields are restored. Other element types keep no workflow, node
            // or relation.
            switch (diffElement.getDiffType().getElementType()) {
                case WORKFLOW:
                    Workflow wf = new Workflow();
                    wf.setWorkflowId(workflowId);
                    wf.setWorkflowName(workflowName);
                    diffElement.setWorkflow(wf);
                    break;
                case NODE:
                    WorkflowNode wn = new WorkflowNode();
                    wn.setWorkflowId(workflowId);
                    wn.setWorkflowName(workflowName);
                    wn.setNodeId(workflowNodeId);
                    wn.setNodeName(workflowNodeName);
                    diffElement.setWorkflowNode(wn);
                    break;
                case RELATION:
                    RelationPackage rp = new RelationPackage();
                    // Both ends must be digits and the type word characters, so 12->34(ABC) gives
                    // from 12, to 34 and type ABC. Text that does not match leaves the fields
                    // unset.
                    Pattern pattern = Pattern.compile("(\\d+)->(\\d+)\\((\\w+)\\)");
                    Matcher matcher = pattern.matcher(relation);
                    if (matcher.find()) {
                        rp.setFrom(matcher.group(1));
                        rp.setTo(matcher.group(2));
                        // valueOf throws for a type name the enum does not know. The exception
                        // propagates to getUserMergeChoose, which stops reading and rethrows it.
                        rp.setReType(RelationPackage.ReType.valueOf(matcher.group(3)));
                    }
                    // The relation object is attached even when the text did not match, in which
                    // case its fields are unset.
                    diffElement.setRelation(rp);
                    break;
                default:
                    break;
            }
            // Keying by diff ID lets getUserMergeChoose resolve the IDs in the conflict sheet, and
            // a repeated ID replaces the earlier entry.
            diffElements.put(diffElement.getDiffId(), diffElement);
        }
    }

}
