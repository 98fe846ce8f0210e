/*
 * Turns a WeData data-integration script (JSON) into a DataWorks job JSON with one reader step,
 * one writer step and a hop from Reader to Writer. convert parses the script and resolves
 * datasources through findDatasourceById: the input node's datasource and any sibling sources on
 * one side, the output node's datasource on the other. getConvertConfig maps each one, and the
 * converters picked by WedataDIConvertFactory build the two steps from the first mapping on each
 * side. The mappings are kept in instance lists, so getConnectDatasource and
 * getConnectDatasourceType only report something after convert has run. A parse failure, or a
 * missing input or output node, yields a stream-to-stream placeholder job instead.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain.IntegrationNodeInfo;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain.WeDataDISpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WedataDIScriptConverter {
    private static final Logger log = LoggerFactory.getLogger(WedataDIScriptConverter.class);
    /**
     * Turns a datasource into its target-side connection mapping; it is queried once per resolved
     * datasource.
     */
    private DiDatasourceMappingConfig convertConfigs;
    /**
     * Known datasources, searched by id; when null or empty, every lookup produces a placeholder
     * holding only the id and type.
     */
    private List<WorkflowDatasource> datasourceList;
    /**
     * Mappings for the input node's primary datasource followed by its sibling sources, filled by
     * convert; entries are appended and never cleared, so a second convert call on the same
     * instance adds to the earlier entries.
     */
    List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> srcDsMappings;
    /**
     * Mappings for the output node's datasource, filled by convert on the same terms as the source
     * list.
     */
    List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> destDsMappings;

    public WedataDIScriptConverter(DiDatasourceMappingConfig convertConfigs, List<WorkflowDatasource> datasources) {
        this.convertConfigs = convertConfigs;
        this.datasourceList = datasources;
        srcDsMappings = new ArrayList<>();
        destDsMappings = new ArrayList<>();
    }

    /**
     * 获取源与目标数据源的名称
     * @return result
     */
    public String getConnectDatasource() {
        // Joins the target names of the source mappings with spaces, then ", ", then the
        // destination names; e.g. sources "a", "b" and destination "c" give "a b, c", and with no
        // source mappings the result starts with ", ".
        StringBuilder sb = new StringBuilder();
        if (!srcDsMappings.isEmpty()) {
            srcDsMappings.forEach(datasource -> sb.append(datasource.getTgtName()).append(" "));
            // Drops the trailing space left by the last append; the emptiness check keeps this
            // from running on an empty builder.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(", ");
        if (!destDsMappings.isEmpty()) {
            destDsMappings.forEach(datasource -> sb.append(datasource.getTgtName()).append(" "));
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 获取源与目标数据源的类型
     * @return result
     */
    public String getConnectDatasourceType() {
        // Same layout as getConnectDatasource but built from target types, e.g. types "x", "y" on
        // the source side and "z" on the destination side give "x y, z".
        StringBuilder sb = new StringBuilder();
        if (!srcDsMappings.isEmpty()) {
            srcDsMappings.forEach(datasource -> sb.append(datasource.getTgtType()).append(" "));
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(", ");
        if (!destDsMappings.isEmpty()) {
            destDsMappings.forEach(datasource -> sb.append(datasource.getTgtType()).append(" "));
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Returns the job JSON string; a placeholder job when the script can't be parsed or lacks a
     * node; or null when either side resolves to no datasource mapping.
     */
    public String convert(String jsonStr) {
        WeDataDISpec weDataDISpec;
        try {
            weDataDISpec = WeDataDISpec.getWeDataDISpec(jsonStr);
        } catch (Exception e) {
            // Any parsing exception is logged without its stack trace and answered with the
            // placeholder job rather than rethrown.
            log.error("DI解析失败，在dataworks中填充空模版");
            return getEmptyTemplate();
        }

        if (weDataDISpec.getInputNode() == null || weDataDISpec.getOutputNode() == null) {
            log.warn("数据集成脚本内容为空，在dataworks中填充空模版");
            return getEmptyTemplate();
        }
        List<WorkflowDatasource> srcDatasources = new ArrayList<>();
        List<WorkflowDatasource> tgtDatasources = new ArrayList<>();
        // The primary source is added first, so srcDsMappings.get(0) below refers to it; an input
        // node without a datasource id leaves it out.
        WorkflowDatasource srcDatasource = findDatasourceById(weDataDISpec.getInputNode().getDatasourceId(), weDataDISpec.getInputNode().getDataSourceType());
        if (srcDatasource != null) {
            srcDatasources.add(srcDatasource);
        }
        WorkflowDatasource tgtDatasource = findDatasourceById(weDataDISpec.getOutputNode().getDatasourceId(), weDataDISpec.getOutputNode().getDataSourceType());
        if (tgtDatasource != null) {
            tgtDatasources.add(tgtDatasource);
        }
        try {
            // Sibling sources come from the input node's "SiblingNodes" config entry, a JSON array
            // string whose elements carry "DatasourceId"; they take the input node's type.
            JSONArray.parseArray((String) weDataDISpec.getInputNode().getConfig().get("SiblingNodes"))
                    .forEach(
                            node -> {
                                WorkflowDatasource subSrcDatasource = findDatasourceById(((JSONObject) node).getString("DatasourceId"), weDataDISpec.getInputNode().getDataSourceType());
                                if (subSrcDatasource != null) {
                                    srcDatasources.add(subSrcDatasource);
                                }
                            }
                    );
        } catch (Exception e) {
        }
        // Any failure while reading SiblingNodes (missing key, non-string value, malformed JSON)
        // is swallowed by the catch above, leaving only the primary source; each remaining
        // datasource becomes a mapping in list order.
        for (WorkflowDatasource datasource : srcDatasources) {
            DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping convertConfig = getConvertConfig(weDataDISpec.getInputNode(), datasource);
            srcDsMappings.add(convertConfig);
        }
        for (WorkflowDatasource datasource : tgtDatasources) {
            DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping convertConfig = getConvertConfig(weDataDISpec.getOutputNode(), datasource);
            destDsMappings.add(convertConfig);
        }
        // When a node has no datasource id, its list stays empty and the method returns null
        // rather than a job.
        if (srcDsMappings.isEmpty() || destDsMappings.isEmpty()) {
            return null;
        }

        WedataDIConvertFactory convertFactory = new WedataDIConvertFactory();
        // The plugins are chosen from the first mapping on each side only; later sibling mappings
        // reach the plugin through the full list.
        AbstractWedataDIConverter readerConverter = convertFactory.getReaderConverter(srcDsMappings.get(0));
        AbstractWedataDIConverter writerConverter = convertFactory.getWriterConverter(destDsMappings.get(0));
        JSONObject reader;
        JSONObject writer;
        if (weDataDISpec.getInputNode() == null || weDataDISpec.getOutputNode() == null) {
            reader = JSONObject.parseObject("{\n" +
                    "            \"stepType\":\"stream\",\n" +
                    "            \"parameter\":{},\n" +
                    "            \"name\":\"Reader\",\n" +
                    "            \"category\":\"reader\"\n" +
                    "        }");
            writer = JSONObject.parseObject("{\n" +
                    "            \"stepType\":\"stream\",\n" +
                    "            \"parameter\":{},\n" +
                    "            \"name\":\"Writer\",\n" +
                    "            \"category\":\"writer\"\n" +
                    "        }");
            log.warn("数据集成脚本内容为空，在dataworks中填充空模版");
        } else {
            // The reader receives the output node's node mapping as its column mapping, the same
            // one passed to the writer, together with all source mappings and datasources.
            if (readerConverter != null) {
                //reader
                reader = readerConverter.convert(weDataDISpec.getInputNode(), weDataDISpec.getOutputNode().getNodeMapping(), srcDsMappings, srcDatasources);
            } else {
                // Without a matching plugin, that side falls back to an empty stream step, so the
                // job still has both named steps.
                reader = JSONObject.parseObject("{\n" +
                        "            \"stepType\":\"stream\",\n" +
                        "            \"parameter\":{},\n" +
                        "            \"name\":\"Reader\",\n" +
                        "            \"category\":\"reader\"\n" +
                        "        }");
            }
            if (writerConverter != null) {
                //writer
                writer = writerConverter.convert(weDataDISpec.getOutputNode(), weDataDISpec.getOutputNode().getNodeMapping(), destDsMappings, tgtDatasources);
            } else {
                writer = JSONObject.parseObject("{\n" +
                        "            \"stepType\":\"stream\",\n" +
                        "            \"parameter\":{},\n" +
                        "            \"name\":\"Writer\",\n" +
                        "            \"category\":\"writer\"\n" +
                        "        }");
            }
        }
        // Reader comes first and writer second; each step's "name" must stay "Reader" or "Writer"
        // for the template's hop to link them.
        JSONArray steps = new JSONArray(reader, writer);
        // Fixed job envelope: an error limit of "0" records, speed throttled with concurrency 1
        // and mbps "12", and one hop from Reader to Writer; its empty "steps" array is replaced
        // below.
        JSONObject result = JSONObject.parse("{\n" +
                        "    \"type\":\"job\",\n" +
                        "    \"version\":\"2.0\",\n" +
                        "    \"steps\":[],\n" +
                        "    \"setting\":{\n" +
                        "        \"errorLimit\":{\n" +
                        "            \"record\":\"0\"\n" +
                        "        },\n" +
                        "        \"speed\":{\n" +
                        "            \"throttle\":true,\n" +
                        "            \"concurrent\":1,\n" +
                        "            \"mbps\":\"12\"\n" +
                        "        }\n" +
                        "    },\n" +
                        "    \"order\":{\n" +
                        "        \"hops\":[\n" +
                        "            {\n" +
                        "                \"from\":\"Reader\",\n" +
                        "                \"to\":\"Writer\"\n" +
                        "            }\n" +
                        "        ]\n" +
                        "    }\n" +
                        "}"
        );
        // Overwrites the template's empty steps array with the two built steps.
        result.put("steps", steps);

        return result.toJSONString();
    }

    /**
     * 获取DI节点（源Node/目标Node）数据源的转换配置DiDatasourceMappingConfig
     * @param integrationNodeInfo nodeInfo
     * @param datasource 配置节点绑定的数据源
     * @return 数据源对应的转换配置
     */
    public DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping getConvertConfig(IntegrationNodeInfo integrationNodeInfo, WorkflowDatasource datasource) {
        // Builds the lookup key from the datasource's name, id and type plus the node's "Database"
        // config entry; findDatasourceById sets no name on its placeholders, and a null node or
        // config leaves the database null. The last argument is always passed as null here.
        String datasourceName = datasource.getName();
        String datasourceId = datasource.getDatasourceId();
        String datasourceType = datasource.getType();
        String datasourceDb = null;
        if (integrationNodeInfo != null && integrationNodeInfo.getConfig() != null) {
            datasourceDb = (String) integrationNodeInfo.getConfig().get("Database");
        }
        return convertConfigs.getConnectionMapping(datasourceName, datasourceDb, datasourceId, datasourceType, null);
    }

    /**
     * 由数据源ID在数据源列表中找到对应的数据源，找不到时按ID和类型新建
     * @param id 数据源ID
     * @param datasourceType 数据源类型
     * @return 数据源ID对应的数据源
     */
    private WorkflowDatasource findDatasourceById(String id, String datasourceType) {
        // A null or empty id means the node names no datasource, and callers skip it.
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        // Without a datasource list, a placeholder carrying only the id and the node's type is
        // returned, so conversion still proceeds.
        if (datasourceList == null || datasourceList.isEmpty()) {
            WorkflowDatasource datasource = new WorkflowDatasource();
            datasource.setDatasourceId(id);
            datasource.setType(datasourceType);
            return datasource;
        }
        // The first entry with an equal id wins; later entries with the same id are never
        // returned.
        Optional<WorkflowDatasource> workflowDatasource = datasourceList.stream()
                .filter(ds -> ds.getDatasourceId().equals(id)).findFirst();
        if (workflowDatasource.isPresent()) {
            return workflowDatasource.get();
        } else {
            // Unknown ids also yield a placeholder, so this method returns null only for an empty
            // id.
            WorkflowDatasource datasource = new WorkflowDatasource();
            datasource.setDatasourceId(id);
            datasource.setType(datasourceType);
            return datasource;
        }
    }

    /**
     * Builds the same job envelope as convert, with stream reader and writer steps whose
     * parameters are empty; used when the script cannot be converted.
     */
    private String getEmptyTemplate() {
        JSONObject reader = JSONObject.parseObject("{\n" +
                "            \"stepType\":\"stream\",\n" +
                "            \"parameter\":{},\n" +
                "            \"name\":\"Reader\",\n" +
                "            \"category\":\"reader\"\n" +
                "        }");
        JSONObject writer = JSONObject.parseObject("{\n" +
                "            \"stepType\":\"stream\",\n" +
                "            \"parameter\":{},\n" +
                "            \"name\":\"Writer\",\n" +
                "            \"category\":\"writer\"\n" +
                "        }");
        JSONArray steps = new JSONArray(reader, writer);
        JSONObject result = JSONObject.parse("{\n" +
                        "    \"type\":\"job\",\n" +
                        "    \"version\":\"2.0\",\n" +
                        "    \"steps\":[],\n" +
                        "    \"setting\":{\n" +
                        "        \"errorLimit\":{\n" +
                        "            \"record\":\"0\"\n" +
                        "        },\n" +
                        "        \"speed\":{\n" +
                        "            \"throttle\":true,\n" +
                        "            \"concurrent\":1,\n" +
                        "            \"mbps\":\"12\"\n" +
                        "        }\n" +
                        "    },\n" +
                        "    \"order\":{\n" +
                        "        \"hops\":[\n" +
                        "            {\n" +
                        "                \"from\":\"Reader\",\n" +
                        "                \"to\":\"Writer\"\n" +
                        "            }\n" +
                        "        ]\n" +
                        "    }\n" +
                        "}"
        );
        result.put("steps", steps);

        return result.toJSONString();
    }

}
