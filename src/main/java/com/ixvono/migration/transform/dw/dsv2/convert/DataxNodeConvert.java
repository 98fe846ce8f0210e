/*
 * Converts a DataX task node into a DI node whose script is built from a fixed DI code template.
 * The template's reader step (steps[0]) and writer step (steps[1]) are filled separately, each
 * through a converter chosen by plugin name. The input comes either from the task's form fields,
 * when customConfig is 0, or from the reader or writer entry of the custom DataX job JSON. The
 * result is marked as code mode, tagged with the configured resource groups, typed DI and given a
 * mapped owner. Conversion errors are only logged, so a node is still returned with whatever the
 * template held.
 */
package com.ixvono.migration.transform.dw.dsv2.convert;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.CodeModeType;
import com.aliyun.dataworks.migrationx.transformer.core.sqoop.DIConfigTemplate;
import com.aliyun.dataworks.migrationx.transformer.core.sqoop.DIJsonProcessor;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.convert.datax2di.AbstractDataxConverter;
import com.aliyun.migration.workflow.migration.common.convert.datax2di.DataxReaderConvertFactory;
import com.aliyun.migration.workflow.migration.common.convert.datax2di.DataxType;
import com.aliyun.migration.workflow.migration.common.convert.datax2di.DataxWriterConvertFactory;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class DataxNodeConvert extends AbstractNodeConvert {

    /**
     * Stores the workflow on the inherited field.
     */
    public DataxNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // Only the first node is converted; an empty or null list returns an empty list.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }

        WorkflowNode workflowNode = workflowNodes.get(0);

        List<WorkflowNode> tgtNodes = new ArrayList<>();
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);

        // If the deep copy yields null, the source node is returned unchanged instead of a DI
        // node.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }
        // Reader settings go into the template's steps[0] and writer settings into steps[1].
        DIJsonProcessor diProcessor = DIJsonProcessor.from(DIConfigTemplate.DI_CODE_TEMPLATE);
        DIJsonProcessor readerJp = diProcessor.getConfiguration("steps[0]");
        DIJsonProcessor writerJp = diProcessor.getConfiguration("steps[1]");

        // A failure in either step is logged and swallowed. The source step runs first, so a
        // source failure also skips the target step, and the script is still written from the
        // template.
        try {
            processDataxSource(workflowNode, readerJp);
            processDataxTarget(workflowNode, writerJp);
        } catch (Exception e) {
            log.error("parse datax config error, please manal fix", e);
        }

        // Marks the DI script as code mode, matching the codeMode custom property set below.
        diProcessor.set("extend.mode", CodeModeType.CODE.getValue());
        tgtworkflowNode.setScript(diProcessor.toJSON());
        if (Objects.nonNull(tgtworkflowNode.getCustomProperties())) {
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }

        // Makes sure a map exists before codeMode is stored.
        if (Objects.isNull(tgtworkflowNode.getCustomProperties())) {
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }
        tgtworkflowNode.getCustomProperties().put("codeMode", CodeModeType.CODE.getValue());
        // Both resource groups come from the converter's own configuration, default to an empty
        // string when unset, and are copied onto the node's custom properties.
        String diResourceGroup = (String)selfConfMap.getOrDefault("workflow.di.resource.group", "");
        String resourceGroup = (String)selfConfMap.getOrDefault("workflow.resource.group", "");
        // The target keeps the "codeMode" entry put in above.
        if(org.springframework.util.CollectionUtils.isEmpty(tgtworkflowNode.getCustomProperties())){
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }
        tgtworkflowNode.getCustomProperties().put("workflow.di.resource.group", diResourceGroup);
        tgtworkflowNode.getCustomProperties().put("workflow.resource.group", resourceGroup);
        tgtworkflowNode.setNodeType(CodeProgramType.DI.getName());
        tgtNodes.add(tgtworkflowNode);

        // 处理owner
        Map<String, String> ownerMap = getOwnerMapping(bwmConfiguration);
        tgtNodes.forEach(node -> {
            if (ownerMap.containsKey(node.getOwner())) {
                node.setOwner(ownerMap.get(node.getOwner()));
            }
        });

        return tgtNodes;
    }

    /**
     * A customConfig of 0 selects the form-field path; any other value selects the custom JSON
     * path.
     */
    private void processDataxSource(WorkflowNode workflowNode, DIJsonProcessor readerJp) {
        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        if (dataxJson.getObject("customConfig", Integer.class) == 0) {
            processDataxSourceWithTemplate(workflowNode, readerJp);
        } else {
            processDataxSourceWithJson(workflowNode, readerJp);
        }
    }

    /**
     * Builds a minimal reader JSON from the form fields. The plugin name comes from the DataX type
     * named by dsType, and a non-blank sql becomes parameter.connection[0].querySql[0]; with sql
     * "select 1", the reader is {name, parameter: {connection: [{querySql: ["select 1"]}]}}. A
     * blank sql adds no parameter.
     */
    private void processDataxSourceWithTemplate(WorkflowNode workflowNode, DIJsonProcessor readerJp) {
        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        String dsType = dataxJson.getString("dsType");

        String readerType = DataxType.getTypeByName(dsType).getReadName();

        JSONObject readerJson = new JSONObject();
        readerJson.put("name", readerType);
        String sqlReaderScript = dataxJson.getString("sql");

        if (StringUtils.isNotBlank(sqlReaderScript)) {
            readerJson.put("parameter", new JSONObject()
                    .fluentPut("connection", new JSONArray().fluentAdd(new JSONObject()
                            .fluentPut("querySql", new JSONArray()
                                    .fluentAdd(sqlReaderScript)))));
        }

        // A blank plugin name throws, and convert catches and logs the exception.
        String name = readerJson.getString("name");
        if (StringUtils.isBlank(name)) {
            throw new UnsupportedOperationException("reader.name.can.not.be.null");
        }
        // The factory picks the converter by reader name, and that converter fills readerJp.
        DataxReaderConvertFactory dataxConverterFactory = new DataxReaderConvertFactory(bwmConfiguration);
        AbstractDataxConverter readerConvert = dataxConverterFactory.getReaderConvert(name);
        readerConvert.convert(readerJson, readerJp);
    }

    /**
     * Takes the reader object from the custom job JSON at json.job.content; a missing or
     * unreadable json field is only logged and leaves the reader step as the template had it.
     */
    private void processDataxSourceWithJson(WorkflowNode workflowNode, DIJsonProcessor readerJp) {
        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        try {
            if (dataxJson.getJSONObject("json") == null) {
                log.error("datax节点{}使用了自定义的模板，但json为空", workflowNode.getNodeName());
                return;
            }
        } catch (Exception e) {
            log.error("datax节点{}使用了自定义的模板，但json非法", workflowNode.getNodeName());
            return;
        }
        JSONArray content = dataxJson.getJSONObject("json").getJSONObject("job").getJSONArray("content");
        Iterator<Object> iterator = content.stream().iterator();
        JSONObject readerJson = null;
        // The first content item holding a reader key supplies the reader; later items are
        // ignored.
        while (iterator.hasNext()) {
            JSONObject item = (JSONObject)iterator.next();
            if (item.containsKey("reader")) {
                readerJson = item.getJSONObject("reader");
                break;
            }
        }

        if (Objects.isNull(readerJson)) {
            log.error("datax.format.error,not.found.reader");
            return;
        }

        String name = readerJson.getString("name");
        if (StringUtils.isBlank(name)) {
            throw new UnsupportedOperationException("reader.name.can.not.be.null");
        }
        DataxReaderConvertFactory dataxConverterFactory = new DataxReaderConvertFactory(bwmConfiguration);
        AbstractDataxConverter readerConvert = dataxConverterFactory.getReaderConvert(name);
        readerConvert.convert(readerJson, readerJp);
    }

    /**
     * Applies the same customConfig switch as the source side, this time for the writer step.
     */
    private void processDataxTarget(WorkflowNode workflowNode, DIJsonProcessor writerJp) {
        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        if (dataxJson.getObject("customConfig", Integer.class) == 0) {
            processDataxTargetWithTemplate(workflowNode, writerJp);
        } else {
            processDataxTargetWithJson(workflowNode, writerJp);
        }
    }

    /**
     * The writer name comes from the DataX type named by dtType. preStatements and postStatements
     * become parameter.preSql and parameter.postSql, and the parameter object is added only when
     * at least one of them is present.
     */
    private void processDataxTargetWithTemplate(WorkflowNode workflowNode, DIJsonProcessor writerJp) {
        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        String dsType = dataxJson.getString("dtType");

        String writerType = DataxType.getTypeByName(dsType).getWriterName();
        JSONObject writerJson = new JSONObject();
        writerJson.put("name", writerType);

        Map<String, String> writerScript = new HashMap<>();
        if (dataxJson.containsKey("preStatements")) {
            writerScript.put("preSql", dataxJson.getString("preStatements"));
        }
        if (dataxJson.containsKey("postStatements")) {
            writerScript.put("postSql", dataxJson.getString("postStatements"));
        }
        if(writerScript.size()>0){
            JSONObject jsonObject = new JSONObject();
            jsonObject.putAll(writerScript);
            writerJson.put("parameter", jsonObject);
        }

        if (Objects.isNull(writerJson)) {
            log.error("datax.format.error,not.found.reader");
            return;
        }

        String name = writerJson.getString("name");
        if (StringUtils.isBlank(name)) {
            throw new UnsupportedOperationException("reader.name.can.not.be.null");
        }

        // The factory picks the converter by writer name, and that converter fills writerJp.
        DataxWriterConvertFactory dataxConverterFactory = new DataxWriterConvertFactory(bwmConfiguration);
        AbstractDataxConverter writerConvert = dataxConverterFactory.getWriterConvert(name);
        writerConvert.convert(writerJson, writerJp);
    }

    /**
     * Mirrors the JSON reader path, taking the first content item that has a writer key.
     */
    private void processDataxTargetWithJson(WorkflowNode workflowNode, DIJsonProcessor writerJp) {
        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        try {
            if (dataxJson.getJSONObject("json") == null) {
                log.error("datax节点{}使用了自定义的模板，但json为空", workflowNode.getNodeName());
                return;
            }
        } catch (Exception e) {
            log.error("datax节点{}使用了自定义的模板，但json非法", workflowNode.getNodeName());
            return;
        }
        JSONArray content = dataxJson.getJSONObject("json").getJSONObject("job").getJSONArray("content");
        Iterator<Object> iterator = content.stream().iterator();
        JSONObject writerJson = null;
        while (iterator.hasNext()) {
            JSONObject item = (JSONObject)iterator.next();
            if (item.containsKey("writer")) {
                writerJson = item.getJSONObject("writer");
                break;
            }
        }

        // A job with no writer entry is only logged, so the writer step keeps its template values.
        if (Objects.isNull(writerJson)) {
            log.error("datax.format.error,not.found.reader");
            return;
        }

        String name = writerJson.getString("name");
        if (StringUtils.isBlank(name)) {
            throw new UnsupportedOperationException("reader.name.can.not.be.null");
        }

        DataxWriterConvertFactory dataxConverterFactory = new DataxWriterConvertFactory(bwmConfiguration);
        AbstractDataxConverter writerConvert = dataxConverterFactory.getWriterConvert(name);
        writerConvert.convert(writerJson, writerJp);
    }

}
