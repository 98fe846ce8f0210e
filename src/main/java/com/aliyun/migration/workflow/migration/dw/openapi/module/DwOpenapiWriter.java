/*
 * Writes a migrated workflow package into DataWorks through its OpenAPI. init must run first. It
 * builds the API tool from the writer datasource properties, loads the package, and maps every
 * workflow and node to a target project. It then splits each workflow by its nodes' target
 * projects, fills missing triggers and stores the package back in the task context. The protected
 * lookup, create, update, delete and submit methods then act on single items: each builds a
 * request through a converter chosen by node or resource type and sends it through the one shared
 * tool. That tool's request counter is logged as it grows and again on close.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.module;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks_public20200518.models.CreateResourceFileAdvanceRequest;
import com.aliyun.dataworks_public20200518.models.CreateResourceFileResponse;
import com.aliyun.dataworks_public20200518.models.ListBusinessResponseBody;
import com.aliyun.dataworks_public20200518.models.ListFilesResponseBody;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.api.plugin.Writer;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.common.AbstractWriter;
import com.aliyun.migration.workflow.migration.common.config.WriterProjectMappingRuleGroup;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.common.utils.BwmCommonUtil;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileResponse;
import com.aliyun.migration.workflow.migration.dw.openapi.converter.AbstractDwNodeConverter;
import com.aliyun.migration.workflow.migration.dw.openapi.converter.DwConverterFactory;
import com.aliyun.migration.workflow.migration.dw.openapi.tool.DwTaskTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>DataWorks-API Writer的实现
 * <p>该writer支持
 * <p>1. 批量业务流程、节点、资源、函数信息的创建和更新。
 * <p>2. 同一个工程下同名业务流程和节点的更新。
 * <p>3. datax操作
 */

public class DwOpenapiWriter extends AbstractWriter {
    private static final Logger log = LoggerFactory.getLogger(DwOpenapiWriter.class);

    /**
     * Created in init; every API method below goes through it, so none of them works before init
     * has run.
     */
    private DwTaskTool dwTaskTool;

    /**
     * Order matters here: the credential override must land in the properties map before the tool
     * is built from that map, and project mapping must run before the split, because the split
     * groups nodes by the project ids that the mapping assigns.
     */
    public Writer init(TaskContext taskContext) {
        this.taskContext = taskContext;
        //1. 获取上下文datasource
        Datasource scheduleDataSource = taskContext.getWriterDatasource();
        // This is the datasource's own map, so the credential puts below change it in place.
        Map<String, String> properties = scheduleDataSource.getProperties();
        String projectIdStr = properties.get("project_id");
        String projectNameStr = properties.get("project_name");

        /*初始化config中, 判断目标工程有没有问题*/
        if(!NumberUtils.isDigits(projectIdStr)) {
            // Reached when project_id is null, empty or has any non-digit character: "123" passes,
            // while "-5" or "12a" end here with PROJECT_CONF_NOT_FOUND.
            log.error("Project id is not number or not found");
            throw BwmException.asBwmException(BwmServiceErrorCode.PROJECT_CONF_NOT_FOUND);
        }

        //尝试从环境变量中获取ak、sk
        String env_ak = System.getenv("LHM_DW_AK");
        String env_sk = System.getenv("LHM_DW_SK");
        // The override applies only when both variables are non-blank; if only one is set, the ak
        // and sk from the datasource stay as they are.
        if (StringUtils.isNotBlank(env_ak) && StringUtils.isNotBlank(env_sk)){
            properties.put("ak",env_ak);
            properties.put("sk",env_sk);
        }

        dwTaskTool = new DwTaskTool(properties);
        // 初始化工作流快照
        workflowProjectPackage = getWorkflowProjectPackage(scheduleDataSource, taskContext);
        // A blank configuration becomes "{}", so the contains test below and the later
        // BwmConfiguration.from calls get a JSON object string instead of blank text.
        if (StringUtils.isBlank(taskContext.getBwmConfiguration())) {
            taskContext.setBwmConfiguration("{}");
        }

        log.info("当前配置提交规则：{}", JSONObject.toJSONString(taskContext.getBwmConfiguration()));

        WriterProjectMappingRuleGroup writerProjectMappingRuleGroup;
        // contains is a plain substring test on the raw configuration text; on a match, the value
        // under the "project.mapping" key is parsed out and passed on as a string, otherwise the
        // rule group gets null plus the datasource project id and name.
        if (taskContext.getBwmConfiguration() != null && taskContext.getBwmConfiguration().contains("project.mapping")) {
            writerProjectMappingRuleGroup = new WriterProjectMappingRuleGroup(JSONObject.parseObject(
                    taskContext.getBwmConfiguration()).get("project.mapping").toString(), projectIdStr, projectNameStr);
        } else {
            writerProjectMappingRuleGroup = new WriterProjectMappingRuleGroup(null, projectIdStr, projectNameStr);
        }

        // 填充项目id projectName到resource、function、node中
        freshProjectInfoInPackage(writerProjectMappingRuleGroup);

        // 按照目标工程拆分工作流与节点
        splitWorkflowByTargetProject();

        //遍历 workflow 下的节点，将当前workflow 的第一个 trigger 赋值到没有 trigger 的 node，workflow 没有 trigger 则打印错误日志
        workflowProjectPackage.getWorkflowList().forEach(wf -> wf.getWorkflowNodes().forEach(node -> {
            if (Objects.isNull(node.getTrigger())){
                if (CollectionUtils.isNotEmpty(wf.getTriggers())){
                    node.setTrigger(wf.getTriggers().get(0));
                } else {
                    // Logged once for each trigger-less node, so a workflow with several such
                    // nodes logs several times.
                    log.error("workflow {} {} has no trigger" ,wf.getWorkflowId(), wf.getWorkflowName());
                }
            }
        }));

        // 塞回去
        this.taskContext.setWorkflowProjectPackage(workflowProjectPackage);

        return this;
    }

    /**
     * 按照目标工程拆分工作流与节点
     */
    private void splitWorkflowByTargetProject() {
        List<Workflow> workflowList = workflowProjectPackage.getWorkflowList();
        List<Workflow> newWorkflowList = new ArrayList<>();
        for (Workflow workflow : workflowList) {
            // Built anew for each source workflow and maps a target project id to the output
            // workflow that collects that project's nodes.
            Map<String, Workflow> projectWorkflowMap = new HashMap<>();
            // The first bucket is a copy of the workflow under its own mapped project id; it stays
            // in the output even when all of its nodes move to other projects, and then it holds
            // no nodes.
            Workflow defaultWorkflow = BwmJsonUtil.deepCopy(workflow, Workflow.class);
            defaultWorkflow.setWorkflowNodes(new ArrayList<>());
            projectWorkflowMap.put(defaultWorkflow.getProjectId(), defaultWorkflow);
            // Nodes are added to the buckets as the same objects, not copied, and each bucket
            // keeps the nodes' original order. Example: a workflow in project 1 with nodes in
            // projects 1, 2 and 2 gives a project-1 workflow with one node and a project-2
            // workflow with two.
            for (WorkflowNode node : workflow.getWorkflowNodes()){
                String targetProjectId = node.getProjectId();
                if (!projectWorkflowMap.containsKey(targetProjectId)) {
                    Workflow newWorkflow =
                        BwmJsonUtil.deepCopy(workflow, Workflow.class);
                    // Only the project id (also of the files and functions) and name differ from the
                    // source workflow. The name, triggers and other fields come from the deep copy.
                    newWorkflow.setProjectId(node.getProjectId());
                    newWorkflow.setProjectName(node.getProjectName());
                    // The copy's files and functions are retargeted so that the resources listed
                    // in the new workflow point at the node's project.
                    supplyFileAndFunction(newWorkflow.getFiles(), newWorkflow.getFunctions(), targetProjectId);
                    newWorkflow.setWorkflowNodes(new ArrayList<>());
                    projectWorkflowMap.put(targetProjectId, newWorkflow);
                }
                projectWorkflowMap.get(targetProjectId).getWorkflowNodes().add(node);
            }
            // The buckets come from a HashMap, so the order of the split workflows in the new list
            // is not tied to node order.
            newWorkflowList.addAll(projectWorkflowMap.values());
        }
        workflowProjectPackage.setWorkflowList(newWorkflowList);
    }

    /**
     * 检查并更新workflowProjectPackage中的目标工程信息
     *
     * @param writerProjectMappingRuleGroup 目标提交工程规则ID
     */
    private void freshProjectInfoInPackage(WriterProjectMappingRuleGroup writerProjectMappingRuleGroup) {
        List<Workflow> workflowList = workflowProjectPackage.getWorkflowList();
        for (Workflow workflow : workflowList) {
            // The mapping rules decide the target project for the whole workflow first; each node
            // is then mapped on its own below, so a node can land in a different project than its
            // workflow.
            Pair<String, String> targetProjectInfo = writerProjectMappingRuleGroup.getTargetProjectId4Workflow(
                workflow);
            workflow.setProjectId(targetProjectInfo.getKey());
            workflow.setProjectName(targetProjectInfo.getValue());
            supplyFileAndFunction(workflow.getFiles(), workflow.getFunctions(), targetProjectInfo.getKey());
            List<WorkflowNode> workflowNodes = workflow.getWorkflowNodes();
            for (WorkflowNode node : workflowNodes) {
                targetProjectInfo = writerProjectMappingRuleGroup.getTargetProjectId4Node(node);
                node.setProjectName(targetProjectInfo.getValue());
                node.setProjectId(targetProjectInfo.getKey());
                supplyFileAndFunction(node.getFiles(), node.getFunctions(), targetProjectInfo.getKey());
                // Each node takes the workflow's name, which the temporary nodes in the resource
                // and function creators also carry.
                node.setWorkflowName(workflow.getWorkflowName());
                // A missing package file path only logs a warning; the node's script prefix is
                // then set to null below.
                if (Objects.isNull(workflowProjectPackage.getFilePath())) {
                    log.warn("not.found.project.prefix.path");
                }

                // A node without its own trigger takes the workflow's first trigger, whenever the
                // workflow has any triggers.
                supplyTriggerNode(workflow.getTriggers(), node);

                node.setScriptPathPreFix(workflowProjectPackage.getFilePath());
                // This runs last for each node, so the type code is set before createNodeReal and
                // updateNodeReal parse it as an integer.
                adaptNodeType(node);
            }
        }
    }

    protected void createFolder(String folderPath, String projectId, String workflowName) {
        //不在该类中创建文件夹（目录）
        return;
    }
    /**
     * Does nothing for a null or empty list or for a node that already has a trigger; otherwise
     * the first trigger in the list is set on the node.
     */
    private void supplyTriggerNode(List<WorkflowTrigger> triggers, WorkflowNode workflowNode){
        if (CollectionUtils.isEmpty(triggers) || workflowNode.getTrigger() != null) return;
        WorkflowTrigger workflowTrigger = triggers.get(0);
        workflowNode.setTrigger(workflowTrigger);
    }

    /**
     * 补充获取到的project下的资源、函数信息
     */
    private void supplyFileAndFunction(List<WorkflowFileResource> fileResources, List<WorkflowFunctionResource> functionResources, String projectIdStr) {
        // A null list is replaced by an empty one, so nothing happens for it; the resources are
        // changed in place, and one whose project id already matches is left as it is.
        Optional.ofNullable(fileResources).orElse(new ArrayList<>()).forEach(fileResource -> {
            if (!StringUtils.equals(fileResource.getProjectId(), projectIdStr)) {
                fileResource.setProjectId(projectIdStr);
            }
        });
        Optional.ofNullable(functionResources).orElse(new ArrayList<>()).forEach(functionResource -> {
            if (!StringUtils.equals(functionResource.getProjectId(), projectIdStr)) {
                functionResource.setProjectId(projectIdStr);
            }
        });
    }

    /**
     * Reuses a package already held by the context; otherwise reads the file named by the
     * "source-file-path" property, stores the result in the context and throws
     * WORKFLOW_PACKAGE_NOT_FOUND when the read gives null.
     */
    private WorkflowProjectPackage getWorkflowProjectPackage(Datasource scheduleDataSource, TaskContext taskContext) {
        if (Objects.nonNull(taskContext) && Objects.nonNull(taskContext.getWorkflowProjectPackage())) {
            return taskContext.getWorkflowProjectPackage();
        }
        Map<String, String> properties = scheduleDataSource.getProperties();
        String filePath = properties.get("source-file-path");
        WorkflowProjectPackage workflowProjectPackage = BwmPackageFileOperator.readFile(filePath);
        if (Objects.isNull(workflowProjectPackage)) {
            log.error("get.workflowProjectPackage.error");
            throw BwmException.asBwmException(BwmServiceErrorCode.WORKFLOW_PACKAGE_NOT_FOUND);
        }
        taskContext.setWorkflowProjectPackage(workflowProjectPackage);
        return workflowProjectPackage;
    }

    private void packageSlim(WorkflowProjectPackage workflowProjectPackage) {
        if (Objects.isNull(workflowProjectPackage)) {
            return;
        }
        workflowProjectPackage.getWorkflowList().forEach(wf->wf.setTriggers(null));
    }

    /**
     * 将节点类型适配为DataWorks的类型code
     *
     * @param node 节点
     */
    private void adaptNodeType(WorkflowNode node) {
        if (Objects.isNull(node.getNodeType())) {
            log.warn("node type is null when adaptnodeType");
            return;
        }
        // The match is exact and case-sensitive, so "vi" or "sql" skip these two branches and go
        // to the general lookup.
        if (node.getNodeType().equals("VI")) {
            node.setNodeType(String.valueOf(CodeProgramType.VIRTUAL.getCode()));
        } else if (node.getNodeType().equals("SQL")) {
            node.setNodeType(String.valueOf(CodeProgramType.ODPS_SQL.getCode()));
        } else {
            // When the lookup finds no type, nodeType keeps its old text, which later integer
            // parsing needs to be a numeric code.
            CodeProgramType codeProgramType = BwmCommonUtil.getCodeType(node.getNodeType());
            Optional.ofNullable(codeProgramType).ifPresent(x -> {
                int code = x.getCode();
                node.setNodeType(String.valueOf(code));
            });
        }
        //code之间不变，不用处理
    }

    // 调度配置接口相关函数

    /**
     * 获取指定工作流下的节点
     *
     * @param workflowNode 输入节点
     * @return 节点id
     */
    protected Long getExistedNode(WorkflowNode workflowNode) {
        // Returns null when no matching file exists; on a hit, the found file id is also written
        // onto the node as TNodeId.
        ListFilesResponseBody.ListFilesResponseBodyDataFiles existedWorkflowNode = dwTaskTool.getExistedWorkflowNode(workflowNode);
        if (Objects.isNull(existedWorkflowNode)) {
            return null;
        }
        workflowNode.setTNodeId(existedWorkflowNode.getFileId().toString());
        return existedWorkflowNode.getFileId();
    }

    /**
     * 获取指定工作流id
     *
     * @param workflow 输入工作流
     * @return 业务流程id
     */
    protected Long existWorkflowId(Workflow workflow) {
        ListBusinessResponseBody.ListBusinessResponseBodyDataBusiness existedBusiness = dwTaskTool.getExistedBusiness(workflow);
        if (Objects.isNull(existedBusiness)) {
            log.warn("not found business");
            // Absence gives 0 here, whereas the node lookup above gives null, so callers must
            // check the two in different ways.
            return 0L;
        }
        // Side effect: the found business id is stored on the workflow as TWorkflowId.
        workflow.setTWorkflowId(existedBusiness.getBusinessId().toString());
        return  existedBusiness.getBusinessId();
    }

    /**
     * Looks up a resource by name in the given project; on success the id is stored on the
     * resource. Any exception, including a projectId that is not numeric, is logged and gives -1.
     */
    protected Long existResourceFileId(WorkflowFileResource workflowFileResource, String projectId) {
        try {
            Long existedResourceFileId = dwTaskTool.getDwClient().getExistedResourceFileId(workflowFileResource.getName(), Long.parseLong(projectId));
            workflowFileResource.setFileId(existedResourceFileId.toString());
            return existedResourceFileId;
        } catch (Exception e) {
            log.error("getExistedResourceFileId error", e);
            return -1L;
        }
    }

    /**
     * 创建空工作流实现
     *
     * @param workflow 工作流
     * @return 创建后的id
     */
    protected Long createWorkflowBaseReal(Workflow workflow) throws Exception {
        //创建工作流参数准备
        CustomCreateFileRequest request = new CustomCreateFileRequest();
        // projectId is sent both as a number and as the identifier, so it must parse as a long, or
        // NumberFormatException reaches the caller.
        request.setActionName("CreateBusiness");
        request.setProjectId(Long.parseLong(workflow.getProjectId()));
        request.setProjectIdentifier(workflow.getProjectId());
        request.setBusinessName(workflow.getWorkflowName());
        request.setDescription(workflow.getDescription());
        request.setOwner(workflow.getOwner());
        request.setUseType("NORMAL");
        CustomCreateFileResponse response = dwTaskTool.sendRequest(request);
        // The new business id comes straight from the response body; exceptions from sending are
        // not caught here.
        return response.getBody().getBusinessId();
    }

    /**
     * 创建资源文件实现
     *
     * @param workflowFileResource 输入资源
     * @param projectId          工程ID
     * @return 创建资源文件的响应
     */
    protected  Object createResourceFileReal(WorkflowFileResource workflowFileResource, String projectId, String workflowName) throws Exception {  //TODO：将WorkflowNode解耦为通用Node类
        // Returns the Integer -1 in three cases: no resource, no request from the converter, or no
        // file object to upload; otherwise it returns the SDK response rather than an id.
        if (Objects.isNull(workflowFileResource)) {
            return -1;
        }
        // The converter is picked by the resource's file type together with the current
        // configuration.
        AbstractDwNodeConverter nodeConverter = DwConverterFactory.buildConvert(workflowFileResource.getFileType(),BwmConfiguration.from(taskContext.getBwmConfiguration()));
        //创建临时变量
        WorkflowNode tempNode = new WorkflowNode();
        // Converters take nodes, so a temporary node carries just this one resource plus the
        // project and workflow name.
        List<WorkflowFileResource> tempFileList = new ArrayList<WorkflowFileResource>();
        tempFileList.add(workflowFileResource);
        tempNode.setProjectId(projectId);
        tempNode.setWorkflowName(workflowName);
        tempNode.setFiles(tempFileList);
        // The file type also serves as the node type of the temporary node.
        tempNode.setNodeType(workflowFileResource.getFileType());

        CustomCreateFileRequest request = nodeConverter.convert(tempNode);
        if (Objects.isNull(request)) {
            log.error("request is null");
            return -1;
        }
        //此处需调用createResourceFileAdvanced，sendRequest封装的是createFile方法，暂不可用
        // 组装请求
        if(Objects.isNull(request.resourceFileObject)) {
            return -1;
        }
        // Copies the converter's fields into the SDK advance request, which uploads the resource
        // file object instead of going through the tool's sendRequest path.
        CreateResourceFileAdvanceRequest advanceRequest = new CreateResourceFileAdvanceRequest();
        advanceRequest.setProjectId(request.projectId);
        advanceRequest.setFileName(request.fileName);
        advanceRequest.setFileType(request.fileType);
        advanceRequest.setFileDescription(request.fileDescription);
        advanceRequest.setFileFolderPath(request.fileFolderPath);
        advanceRequest.setOriginResourceName(request.originResourceName);
        advanceRequest.setResourceFileObject(request.resourceFileObject);
        advanceRequest.setRegisterToCalcEngine(request.registerToCalcEngine);

       CreateResourceFileResponse response = dwTaskTool.getDwClient().createResourceFileAdvanced(advanceRequest);
        return response;
    }

    /**
     * 删除资源文件
     * @param projectId 项目ID
     * @param fileId 资源ID
     * @throws Exception
     */
    protected void deleteResourceFile(long projectId,long fileId) throws Exception {
        // Passes straight to the client; exceptions propagate to the caller.
        dwTaskTool.getDwClient().deleteResourceFile(projectId,fileId);
    }
    /**
     * Works like the resource creator, but the converter is picked by function type, no node type
     * is set, and the request goes through the tool. Returns -1L for a null function or a null
     * request, and otherwise the response data cast to Long.
     */
    protected Object createFunctionReal(WorkflowFunctionResource workflowFunctionResource, String projectId, String workflowName) throws Exception {
        if (Objects.isNull(workflowFunctionResource)) {
            return -1L;
        }
        AbstractDwNodeConverter nodeConverter = DwConverterFactory.buildConvert(workflowFunctionResource.getType(),BwmConfiguration.from(taskContext.getBwmConfiguration()));
        //创建临时变量
        WorkflowNode tempNode = new WorkflowNode();
        List<WorkflowFunctionResource> tempFunctionList = new ArrayList<WorkflowFunctionResource>();
        tempFunctionList.add(workflowFunctionResource);
        tempNode.setProjectId(projectId);
        tempNode.setWorkflowName(workflowName);
        tempNode.setFunctions(tempFunctionList);

        CustomCreateFileRequest request = nodeConverter.convert(tempNode);
        if (Objects.isNull(request)) {
            return -1L;
        }
        CustomCreateFileResponse response = dwTaskTool.sendRequest(request);
        return (Long) response.getBody().getData();
    }

    /**
     * 创建节点
     *
     * @param workflowNode 节点
     * @return Id
     */
    protected Long createNodeReal(WorkflowNode workflowNode) throws Exception {
        Long result = -1L;
        if (Objects.isNull(workflowNode)) {
            return -1L;
        }

        // nodeType must already be a numeric code string, set by adaptNodeType, because it is
        // parsed as an int after the request is sent; a non-numeric type throws
        // NumberFormatException there.
        AbstractDwNodeConverter nodeConvert = DwConverterFactory.buildConvert(workflowNode.getNodeType(),BwmConfiguration.from(taskContext.getBwmConfiguration()));
        CustomCreateFileRequest request = nodeConvert.convert(workflowNode);
        CustomCreateFileResponse response = dwTaskTool.sendRequest(request);
        String nodeType = workflowNode.getNodeType();
        CodeProgramType nodeTypeByCode = CodeProgramType.getNodeTypeByCode(Integer.parseInt(nodeType));
        if(nodeTypeByCode==CodeProgramType.DI){
            // DI节点的返回数据结构不同，单独处理
            Map<String, Object> data =(Map<String, Object>)response.getBody().getData();
            // The comparison ignores case, so Status "FAIL" or "fail" throws NODE_WRITE_FAILED
            // carrying the response's Message, after the full data is logged.
            if(StringUtils.equalsIgnoreCase("fail", data.get("Status").toString())){
                log.error(BwmJsonUtil.toJsonString(data));
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_WRITE_FAILED, data.get("Message").toString());
            }
            // For DI nodes the id sits under FileId inside the data map; for every other type the
            // data itself is the id.
            result = (Long)data.get("FileId");
        }
        else {
            result = (Long)response.getBody().getData();
        }
        // Called after each node creation, so the counter log advances with node writes.
        printRequestTimesCount();
        return result;
    }

    /**
     * 更新节点
     *
     * @param workflowNode 输入节点
     * @param fieldId      节点ID
     * @return 更新成功返回1，否则返回0
     */
    protected Long updateNodeReal(WorkflowNode workflowNode, String fieldId) throws Exception {
        Long result = -1L;
        if (Objects.isNull(workflowNode)) {
            return result;
        }
        AbstractDwNodeConverter nodeConvert = DwConverterFactory.buildConvert(workflowNode.getNodeType(),BwmConfiguration.from(taskContext.getBwmConfiguration()));
        CustomCreateFileRequest request = nodeConvert.convert(workflowNode);
        // fieldId must parse as a long; the converted create request is reused as an update by
        // setting the file id and the UpdateFile action.
        request.setFileId(Long.parseLong(fieldId));
        request.setActionName("UpdateFile");
        CustomCreateFileResponse response = dwTaskTool.sendRequest(request);
        String nodeType = workflowNode.getNodeType();
        CodeProgramType nodeTypeByCode = CodeProgramType.getNodeTypeByCode(Integer.parseInt(nodeType));
        if(nodeTypeByCode==CodeProgramType.DI){
            // DI节点还需单独更新同步任务
            request.setActionName("UpdateDISyncTask");  // 和createFile动作名不一致
            // The same request is sent a second time for DI nodes, and response is replaced, so
            // the success check below sees only the sync-task update.
            response = dwTaskTool.sendRequest(request);
        }
        printRequestTimesCount();
        // Gives 1 on success and 0 otherwise; -1 means a null node, and nothing was sent.
        if (response.getBody().getSuccess()) {
            return 1L;
        }
        return 0L;
    }

    /**
     * 提交节点
     *
     * @param projectId 工程id
     * @param fieldId   节点id
     */
    protected void submitReal(String projectId, String fieldId) {
        try {
            // Parse errors and API errors are both caught and logged, so the caller gets no sign
            // that a submit failed.
            dwTaskTool.submitTask(Long.parseLong(projectId), Long.parseLong(fieldId));
        } catch (Exception e) {
            log.error("submit task error fieldId {}", fieldId, e);
        }
    }
    public Long getRequestTimesCount() {
        // The count is held by the shared tool, so it covers every request that tool has sent,
        // including lookups and submits.
        return dwTaskTool.getRequestTimesCount();
    }

    /**
     * The count at the last logged line; it belongs to this writer instance and starts at 0.
     */
    private Long lastWarningCount = 0L;
    /**
     * Logs only once the count has grown by at least 10 since the last logged value: with the last
     * value at 20, a count of 29 prints nothing and 30 prints and becomes the new mark. Below 9000
     * it logs at info, exactly 9000 warns with pause and resume commands, 9001 to 9749 warn, and
     * 9750 or more log at error.
     */
    public void printRequestTimesCount() {
        Long time = getRequestTimesCount();
        if(time-lastWarningCount>=10) {
            if(time<9000) {
                log.info("API REQUEST COUNTER: {}", time);
            }
            else if(time==9000) {
                log.warn("API REQUEST COUNTER: {}, DataWorks专业版日上限10000，请注意暂停，暂停指令kill -STOP <进程id>，恢复指令kill -CONT <进程id>", time);
            }
            else if(time<9750){
                log.warn("API REQUEST COUNTER: {} （DataWorks专业版日上限10000）", time);
            }
            else {
                log.error("API REQUEST COUNTER: {}, DataWorks专业版日上限10000，建议暂停写入！暂停指令kill -STOP <进程id>，恢复指令kill -CONT <进程id>", time);
            }
            lastWarningCount = time;
        }
    }

    /**
     * The parent close runs first, then the total request count is logged once.
     */
    @Override
    public void close() {
        super.close();
        log.info("本次消耗Dataworks API请求次数为{}，请注意API日消耗限制。", getRequestTimesCount());
    }
}
