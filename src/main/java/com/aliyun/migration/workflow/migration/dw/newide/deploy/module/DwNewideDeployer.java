/*
 * Publishes the package's workflows to DataWorks in dependency order, upstream first. deploy sorts
 * the workflow ids by dependency and sets every package workflow to Init. It then calls
 * client.onlineWorkflow for each sorted id that is still Init. A failure marks that workflow's
 * listed downstream ids Cancel, so they are passed over later. The writer's id-refresh and
 * project-info hooks are overridden to do nothing, write just runs deploy, and printResult logs a
 * fixed-width table of every outcome.
 */
package com.aliyun.migration.workflow.migration.dw.newide.deploy.module;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.workflow.migration.common.config.WriterProjectMappingRuleGroup;
import com.aliyun.migration.workflow.migration.common.utils.DwNewideClient;
import com.aliyun.migration.workflow.migration.dw.newide.module.DwNewideWriter;
import com.aliyun.migration.workflow.migration.dw.newide.tools.DataWorksTopologicalUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwNewideDeployer extends DwNewideWriter {
    private static final Logger log = LoggerFactory.getLogger(DwNewideDeployer.class);

    @Override
    protected void RefreshIdInPackage(WorkflowProjectPackage workflowProjectPackage) {
    }

    @Override
    protected void freshProjectInfoInPackage(WriterProjectMappingRuleGroup writerProjectMappingRuleGroup) {
    }

    /**
     * This returns null, so callers that need the status of each workflow must call deploy
     * directly.
     */
    @Override
    public String write() {
        deploy();
        return null;
    }

    public Map<String, DwNewideClient.PipeLineStatus> deploy(){
        // 根据依赖关系排序
        List<String> workflowList = new ArrayList<>();
        Map<String, Set<String>> downstreamDependencies = new HashMap<>();
        // Fills workflowList with ids in upstream-first order and downstreamDependencies with the
        // ids below each workflow. Both are output parameters, so they are passed in as new empty
        // collections.
        DataWorksTopologicalUtils.sortWorkflowByDependency4DataWorksId(workflowProjectPackage,dataWorksNodeTypeUtils,workflowList,downstreamDependencies);
        log.info("workflowList:{}", workflowList);
        Map<String, DwNewideClient.PipeLineStatus> deployResult = new HashMap<>();

        Map<String, Workflow> workflowProjectMap = new HashMap<>();
        if(workflowProjectPackage.getWorkflowList()!=null) {
            for (Workflow workflow : workflowProjectPackage.getWorkflowList()) {
                // The key is the DataWorks-side id when set, else the source id. The same key is
                // used to match the sorted ids, record results and print. A workflow whose key is
                // absent from workflowList stays Init and is still printed.
                String dataworksWorkflowId = StringUtils.isEmpty(workflow.getTWorkflowId()) ? workflow.getWorkflowId() : workflow.getTWorkflowId();
                workflowProjectMap.put(dataworksWorkflowId, workflow);
                deployResult.put(dataworksWorkflowId, DwNewideClient.PipeLineStatus.Init);
            }
        }

        // 从上游开始发布
        Integer index=1;
        // index counts every sorted id, including skipped or cancelled ones, so it reaches
        // workflowList.size() at the end.
        for (String workflowId : workflowList){
            if(workflowProjectMap.containsKey(workflowId)){
                Workflow wf = workflowProjectMap.get(workflowId);
                // Only Init workflows are published. Example: A fails and lists B downstream, so B
                // becomes Cancel. When B's turn comes, this check fails and B is logged as
                // cancelled instead of being published.
                if(deployResult.get(workflowId).equals(DwNewideClient.PipeLineStatus.Init)){
                    log.info("[{}/{}]开始发布流程:{} - {} - {}",index++,workflowList.size(),wf.getWorkflowName(),wf.getWorkflowId(),wf.getCategoryValue());
                    DwNewideClient.PipeLineStatus status = client.onlineWorkflow(workflowProjectMap.get(workflowId).getProjectId(), workflowId);
                    // The returned status is recorded before branching. A failed workflow keeps
                    // its own status, and only its downstream ids become Cancel.
                    deployResult.put(workflowId,status);
                    switch (status){
                        case Success:
                            log.info("流程{}发布成功",workflowId);
                            break;
                        // Any status other than Success counts as a failure.
                        default:
                            log.info("流程{}发布失败，其下游Workflow全部取消发布",workflowId);
                            // 下游的Workflow全部取消发布
                            for(String downstreamWorkflowId:downstreamDependencies.get(workflowId)){
                                deployResult.put(downstreamWorkflowId, DwNewideClient.PipeLineStatus.Cancel);
                            }
                    }
                }else{
                    log.info("[{}/{}]流程因上游状态异常，取消发布:{} - {} - {}",index++,workflowList.size(),wf.getWorkflowName(),wf.getWorkflowId(),wf.getCategoryValue());
                }
            }else{
                log.info("[{}/{}]流程不存在，跳过",index++,workflowList.size(),workflowId);
            }
        }
        printResult(deployResult,workflowProjectMap);
        return deployResult;
    }

    public void printResult(Map<String, DwNewideClient.PipeLineStatus> deployResult,Map<String, Workflow> workflowProjectMap){
        StringBuilder overviewSb = new StringBuilder();
        int width=30;
        overviewSb.append("\n");
        overviewSb.append("=============================================start print deploy result list=======================================================\n");
        overviewSb.append("Result List:");
        overviewSb.append("\n");
        overviewSb.append(leftAlign("WorkflowId(inDataWorks)", width));
        overviewSb.append(leftAlign("WorkflowName", width));
        overviewSb.append(leftAlign("WorkflowPath", width));
        overviewSb.append(leftAlign("Result", width));
        overviewSb.append("\n");
        // Rows follow HashMap key order, not deployment order.
        for(String workflowId: deployResult.keySet()){
            overviewSb.append(leftAlign(workflowId, width));
            Workflow workflow = workflowProjectMap.get(workflowId);
            overviewSb.append(leftAlign(workflow.getWorkflowName(), width));
            overviewSb.append(leftAlign(workflow.getCategoryValue(), width));
            overviewSb.append(leftAlign(deployResult.get(workflowId), width));
            overviewSb.append("\n");
        }
        overviewSb.append("=============================================end print deploy result list========================================================");
        log.info(overviewSb.toString());
    }

    /**
     * Pads with spaces up to width but never truncates. Success (7 chars) gets 23 spaces to reach
     * 30, while a 40-char id stays 40 chars and shifts the later columns. A null value prints as
     * blanks.
     */
    private String leftAlign(Object obj,int width){
        String str="";
        if(Objects.nonNull(obj)){
            str= obj.toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        while(sb.length()<width){
            sb.append(" ");
        }
        return sb.toString();
    }

    @Override
    public void close(){
    }
}
