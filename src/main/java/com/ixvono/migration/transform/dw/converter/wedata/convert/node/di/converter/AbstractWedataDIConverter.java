/*
 * Base class for data integration converters that turn a source integration node into target job
 * JSON. Subclasses implement convert. The shared helpers resolve a column name for each schema
 * mapping by looking up its source or sink schema id in the node's schema list, and unescape
 * Java-style escapes in strings.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter;

import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.workflow.migration.common.transform.di.domain.DiDatasourceMappingConfig;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain.IntegrationNodeInfo;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain.IntegrationNodeMapping;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain.IntegrationNodeSchema;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public abstract class AbstractWedataDIConverter {

    /**
     * 转换数据同步
     *
     * @return 转换后的JOSN
     */
    public abstract JSONObject convert(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping,
                                       List<DiDatasourceMappingConfig.MigrationDatasourceConnectionMapping> connectionMappings, List<WorkflowDatasource> workflowDatasources);



    /**
     * unicode转字符串
     *
     * @param unicode， 含有Unicode字符的字符串
     * @return 转化之后的字符串
     */
    public static String unicodeToStr(String unicode) {
        // Uses Java escape rules, so "a\\tb" written with a literal backslash becomes "a", a tab,
        // then "b".
        return StringEscapeUtils.unescapeJava(unicode);
    }

    /**
     * 获取源表源字段
     */
    public List<String> getSrcColumns(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping) {
        List<String> columns = new ArrayList<>();
        // A null mapping, a null mapping list or an empty mapping list gives an empty list;
        // integrationNodeInfo must be non-null once there are mappings.
        if (columnMapping == null || columnMapping.getSchemaMappings() == null || columnMapping.getSchemaMappings().isEmpty()) {
            return columns;
        }
        // Adds one name per mapping in mapping order, or null when the source id is not found. The
        // list size therefore equals the mapping count and lines up index by index with
        // getDestColumns.
        columnMapping.getSchemaMappings().forEach(schemaMapping -> {
            String columnName = getColumnNameById(integrationNodeInfo.getSchema(), schemaMapping.getSourceSchemaId());
            columns.add(columnName);
        });
        return columns;
    }

    /**
     * 获取目标表源字段
     */
    public List<String> getDestColumns(IntegrationNodeInfo integrationNodeInfo, IntegrationNodeMapping columnMapping) {
        List<String> columns = new ArrayList<>();
        if (columnMapping == null || columnMapping.getSchemaMappings() == null || columnMapping.getSchemaMappings().size() <= 0) {
            return columns;
        }
        columnMapping.getSchemaMappings().forEach(schemaMapping -> {
            // Same as the source side, but looked up by sink schema id.
            String columnName = getColumnNameById(integrationNodeInfo.getSchema(), schemaMapping.getSinkSchemaId());
            columns.add(columnName);
        });
        return columns;
    }

    /**
     * Scans linearly and returns the name of the first schema whose id equals the given one. A
     * null or empty list, or no match, gives null, and each schema entry needs a non-null id.
     */
    private String getColumnNameById(List<IntegrationNodeSchema> schemaList, String id) {
        if (schemaList != null && schemaList.size() > 0) {
            for (IntegrationNodeSchema schema : schemaList) {
                if (schema.getId().equals(id)) {
                    return schema.getName();
                }
            }
        }
        return null;
    }
}
