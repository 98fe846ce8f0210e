/*
 * Rewrites each node's notebook script into a new notebook JSON and types the node as NOTEBOOK.
 * Every cell that has a source keeps its cell type and source lines, gets empty outputs, and gets
 * metadata naming a DataWorks node type for the cell's language. The language comes from a leading
 * "%" line in the cell, or else from the notebook's language_info name, or else it is python. The
 * nbformat numbers are copied, and the notebook-level metadata is emptied.
 */
package com.aliyun.migration.dw.dbr.converter;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbrNotebookConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(DbrNotebookConvert.class);

    public DbrNotebookConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public DbrNotebookConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        if (CollectionUtils.isEmpty(workflowNodes)) {
            return res;
        }
        for (WorkflowNode workflowNode : workflowNodes) {

            WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
            if (Objects.isNull(tgtworkflowNode)) {
                log.error("not copy WorkflowNode {}", workflowNode.getNodeName());
                // A node whose copy fails is left out of the result entirely.
                continue;
            }

            // A script that is not a valid JSON object gives null here, so the node's script ends
            // up as the empty object "{}".
            JSONObject notebookJson = JSON.isValidObject(tgtworkflowNode.getScript()) ? JSON.parseObject(tgtworkflowNode.getScript()) : null;
            JSONObject resNotebookJson = new JSONObject();

            if (notebookJson != null) {
                // 获取默认的脚本语言，cell中修改语言需要加%+语言
                String defaultFormat = "python";
                if (notebookJson.containsKey("metadata")) {
                    JSONObject notebookMeta = notebookJson.getJSONObject("metadata");
                    if (notebookMeta.containsKey("language_info")) {
                        // If language_info has no name, the default becomes null, and cells
                        // without a "%" line then get no dataworks metadata.
                        defaultFormat = notebookMeta.getJSONObject("language_info").getString("name");
                    }
                }

                JSONArray resCells = new JSONArray();
                // 获取所有cell
                if (notebookJson.containsKey("cells")) {
                    JSONArray notebookCells = notebookJson.getJSONArray("cells");
                    for (int i = 0; i < notebookCells.size(); i++) {
                        JSONObject notebookCell = notebookCells.getJSONObject(i);
                        JSONObject resNotebookCell = new JSONObject();
                        resNotebookCell.put("cell_type", notebookCell.getString("cell_type"));
                        // A cell with no source key is skipped, so it does not appear in the
                        // result.
                        if (notebookCell.containsKey("source")) {
                            JSONArray sourceArr = notebookCell.getJSONArray("source");
                            // an empty cell has no first line
                            String headStr = (sourceArr == null || sourceArr.isEmpty()) ? null : sourceArr.getString(0);
                            // a first line "%" + language switches the cell to that language
                            String cellFormat = headStr != null && headStr.startsWith("%") ? headStr.substring(1).trim() : defaultFormat;
                            JSONObject resCellMetaJson = new JSONObject();
                            // SQL
                            if ("sql".equalsIgnoreCase(cellFormat)) {
                                JSONObject dwCellMetaJson = new JSONObject();
                                // SQL cells are mapped to the ODPS_SQL node type.
                                dwCellMetaJson.put("nodeType", "ODPS_SQL");
                                resCellMetaJson.put("dataworks", dwCellMetaJson);
                            } else if ("python".equalsIgnoreCase(cellFormat)) {
                                // Python
                                JSONObject dwCellMetaJson = new JSONObject();
                                dwCellMetaJson.put("nodeType", "python");
                                resCellMetaJson.put("dataworks", dwCellMetaJson);
                            } else if ("markdown".equalsIgnoreCase(cellFormat)) {
                                // markdown
                                JSONObject dwCellMetaJson = new JSONObject();
                                dwCellMetaJson.put("nodeType", "markdown");
                                resCellMetaJson.put("dataworks", dwCellMetaJson);
                            }
                            resNotebookCell.put("metadata", resCellMetaJson);
                            // The source array is kept as it is, including any leading "%"
                            // language line.
                            resNotebookCell.put("source", sourceArr);
                            // Outputs are always reset, so no execution results are carried over.
                            resNotebookCell.put("outputs", new JSONArray());
                            resCells.add(resNotebookCell);
                        }
                    }
                    // These keys are set only when the notebook has a "cells" key, so a notebook
                    // without one is turned into "{}".
                    resNotebookJson.put("cells", resCells);
                    resNotebookJson.put("nbformat", notebookJson.getInteger("nbformat"));
                    resNotebookJson.put("nbformat_minor", notebookJson.getInteger("nbformat_minor"));
                    // The notebook-level metadata is emptied, which drops language_info; each
                    // cell's language survives only through its own dataworks metadata.
                    resNotebookJson.put("metadata", new JSONObject());
                }
            }

            tgtworkflowNode.setNodeType("NOTEBOOK");
            tgtworkflowNode.setScript(resNotebookJson.toJSONString());
            res.add(tgtworkflowNode);
        }
        return res;
    }
}
