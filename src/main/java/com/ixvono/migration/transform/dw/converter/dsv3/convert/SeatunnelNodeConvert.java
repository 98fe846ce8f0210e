/*
 * Turns the first node of a batch into one data-integration node whose script is the code-mode DI
 * template, not the source script. convert deep-copies the source node and fills the copy's script
 * from a DIJsonProcessor built on DI_CODE_TEMPLATE. It then resets the copy's custom properties to
 * hold the code mode and two resource groups read from selfConfMap, and sets its node type to DI.
 * The private processDatax methods read a DataX-style script, in either a template form keyed by
 * dsType/dtType or an embedded job JSON. They build a small reader or writer JSON object and hand
 * it to a converter that a factory picks by name.
 */
package com.ixvono.migration.transform.dw.converter.dsv3.convert;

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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeatunnelNodeConvert extends AbstractNodeConvert {

    private static final Logger log = LoggerFactory.getLogger(SeatunnelNodeConvert.class);

    public SeatunnelNodeConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext);
        this.workflow = workflow;
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        // A null or empty list gives an empty result rather than an exception; otherwise only the
        // first node is converted and any further nodes are ignored.
        if (CollectionUtils.isEmpty(workflowNodes)) {
            log.warn("node convert workflowNodes is null");
            return new ArrayList<>();
        }
        WorkflowNode workflowNode = workflowNodes.get(0);
        List<WorkflowNode> tgtNodes = new ArrayList<>();
        //节点转换
        WorkflowNode tgtworkflowNode = BwmJsonUtil.deepCopy(workflowNode, WorkflowNode.class);
        // If the deep copy fails, the source node is passed through unchanged as the single
        // result, so the caller still gets one node.
        if (Objects.isNull(tgtworkflowNode)) {
            log.error("convert tgt node error, result is null");
            tgtNodes.add(workflowNode);
            return tgtNodes;
        }

        //初始化jsonProcessor
        DIJsonProcessor jsonProcessor = DIJsonProcessor.from(DIConfigTemplate.DI_CODE_TEMPLATE);
        //初始化reader&writer节点json数据
        jsonProcessor.getConfiguration("steps[0]");
        jsonProcessor.getConfiguration("steps[1]");

        //模板配置
        jsonProcessor.set("extend.mode", CodeModeType.CODE.getValue());

        //填充代码
        tgtworkflowNode.setScript(jsonProcessor.toJSON());
        // A non-null map copied from the source is swapped for an empty one, and a null map is
        // filled by the next check, so from here on the target holds a fresh empty map.
        if (Objects.nonNull(tgtworkflowNode.getCustomProperties())) {
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }

        // 主要参数字段
        if (Objects.isNull(tgtworkflowNode.getCustomProperties())) {
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }
        tgtworkflowNode.getCustomProperties().put("codeMode", CodeModeType.CODE.getValue());

        // Both resource groups default to an empty string when absent, so both keys are always put
        // on the target, possibly with empty values; the casts expect string values.
        String diResourceGroup = (String) selfConfMap.getOrDefault("workflow.di.resource.group", "");
        String resourceGroup = (String) selfConfMap.getOrDefault("workflow.resource.group", "");
        // The target keeps the codeMode entry put just above.
        if (org.springframework.util.CollectionUtils.isEmpty(tgtworkflowNode.getCustomProperties())) {
            tgtworkflowNode.setCustomProperties(new HashMap<>());
        }
        tgtworkflowNode.getCustomProperties().put("workflow.di.resource.group", diResourceGroup);
        tgtworkflowNode.getCustomProperties().put("workflow.resource.group", resourceGroup);

        // The node type is set last and overrides the type copied from the source; the returned
        // list holds exactly one node.
        tgtworkflowNode.setNodeType(CodeProgramType.DI.getName());
        tgtNodes.add(tgtworkflowNode);
        return tgtNodes;
    }

    /**
     * 处理datax节点数据源部分转换
     */
    private void processDataxSource(WorkflowNode workflowNode, DIJsonProcessor readerJp) {
        // 判断是使用模板还是自定义sql的形式

        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        // The script must parse as JSON and carry customConfig: 0 selects the template form built
        // from flat fields, and any other value selects the embedded DataX job JSON; a missing
        // value unboxes null and throws.
        if (dataxJson.getObject("customConfig", Integer.class) == 0) {
            processDataxSourceWithTemplate(workflowNode, readerJp);
        } else {
            processDataxSourceWithJson(workflowNode, readerJp);
        }
    }

    /**
     * 处理datax节点数据源部分转换 模板类型
     */
    private void processDataxSourceWithTemplate(WorkflowNode workflowNode, DIJsonProcessor readerJp) {

        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        String dsType = dataxJson.getString("dsType");
        // 根据dstype得到name

        // 1.配置转化
        String readerType = DataxType.getTypeByName(dsType).getReadName();
        JSONObject readerJson = new JSONObject();
        readerJson.put("name", readerType);
        String sqlReaderScript = dataxJson.getString("sql");
        // A non-blank sql becomes the reader query in DataX layout; for sql 'select 1' the reader
        // JSON gets parameter.connection[0].querySql[0] = 'select 1'. A blank sql leaves only the
        // name.
        if (StringUtils.isNotBlank(sqlReaderScript)) {
            readerJson.put("parameter",
                    new JSONObject().fluentPut("connection", new JSONArray().fluentAdd(new JSONObject().fluentPut("querySql", new JSONArray().fluentAdd(sqlReaderScript)))));
        }
        String name = readerJson.getString("name");
        if (StringUtils.isBlank(name)) {
            throw new UnsupportedOperationException("reader.name.can.not.be.null");
        }
        // The factory, built from the shared configuration, maps the reader name to a converter
        // that writes its settings into the caller's readerJp.
        DataxReaderConvertFactory dataxConverterFactory = new DataxReaderConvertFactory(bwmConfiguration);
        AbstractDataxConverter readerConvert = dataxConverterFactory.getReaderConvert(name);
        readerConvert.convert(readerJson, readerJp);

    }

    /**
     * 处理datax节点数据源部分转换 json 类型
     */
    private void processDataxSourceWithJson(WorkflowNode workflowNode, DIJsonProcessor readerJp) {

        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        // A missing json object only logs and returns, leaving readerJp untouched; a json without
        // job or content fails instead on the chained lookups.
        if (dataxJson.getJSONObject("json") == null) {
            log.error("datax节点{}使用了自定义的模板，但json为空", workflowNode.getNodeName());
            return;
        }
        JSONArray content = dataxJson.getJSONObject("json").getJSONObject("job").getJSONArray("content");

        // Only the first content item that has a reader key is used, and each item visited must be
        // a JSON object for the cast to hold.
        Iterator<Object> iterator = content.stream().iterator();
        JSONObject readerJson = null;
        while (iterator.hasNext()) {
            JSONObject item = (JSONObject) iterator.next();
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
     * 处理datax节点目标端部分转换
     */
    private void processDataxTarget(WorkflowNode workflowNode, DIJsonProcessor writerJp) {
        // 判断是使用模板还是自定义sql的形式
        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        // This is the same switch as on the source side: customConfig 0 means the template form,
        // any other value the embedded job JSON, and the field must be present.
        if (dataxJson.getObject("customConfig", Integer.class) == 0) {
            processDataxTargetWithTemplate(workflowNode, writerJp);
        } else {
            processDataxTargetWithJson(workflowNode, writerJp);
        }
    }

    /**
     * 处理datax节点目标端部分转换 模板类型
     */
    private void processDataxTargetWithTemplate(WorkflowNode workflowNode, DIJsonProcessor writerJp) {
        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        String dtType = dataxJson.getString("dtType");
        // 根据dstype得到name

        // 1.配置转化
        String writerType = DataxType.getTypeByName(dtType).getWriterName();
        JSONObject writerJson = new JSONObject();
        writerJson.put("name", writerType);

        Map<String, String> writerScript = new HashMap<>();
        // preStatements and postStatements are copied as strings to preSql and postSql. The
        // parameter object is added only when at least one is present; for example, preStatements
        // alone gives parameter = {preSql: ...}.
        if (dataxJson.containsKey("preStatements")) {
            writerScript.put("preSql", dataxJson.getString("preStatements"));
        }
        if (dataxJson.containsKey("postStatements")) {
            writerScript.put("postSql", dataxJson.getString("postStatements"));
        }
        if (writerScript.size() > 0) {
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
        // The writer factory picks a converter by writer name, and that converter fills writerJp.
        DataxWriterConvertFactory dataxConverterFactory = new DataxWriterConvertFactory(bwmConfiguration);
        AbstractDataxConverter writerConvert = dataxConverterFactory.getWriterConvert(name);
        writerConvert.convert(writerJson, writerJp);
    }

    /**
     * 处理datax节点目标端部分转换 json 类型
     */
    private void processDataxTargetWithJson(WorkflowNode workflowNode, DIJsonProcessor writerJp) {
        JSONObject dataxJson = JSON.parseObject(workflowNode.getScript());
        if (dataxJson.getJSONObject("json") == null) {
            log.error("datax节点{}使用了自定义的模板，但json为空", workflowNode.getNodeName());
            return;
        }
        JSONArray content = dataxJson.getJSONObject("json").getJSONObject("job").getJSONArray("content");

        Iterator<Object> iterator = content.stream().iterator();
        JSONObject writerJson = null;
        // As on the reader side, only the first content item with a writer key is used.
        while (iterator.hasNext()) {
            JSONObject item = (JSONObject) iterator.next();
            if (item.containsKey("writer")) {
                writerJson = item.getJSONObject("writer");
                break;
            }
        }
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
