/*
 * Holds an ordered list of datasource mapping rules and resolves a source datasource to one rule.
 * The list is loaded from a JSON array by a constructor or either init method. Each lookup tries
 * keys in falling precedence against each rule's srcName, then falls back to the caller's default,
 * then to a mapping built from the query or a placeholder. Constructors and init methods replace
 * the whole list while addConnectionMapping appends, so rules added before a later init are lost.
 * A match returns the stored rule object itself.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;

@Slf4j
public class DiDatasourceMappingConfig {


    /**
     * Rules in input order; lookups return the first match, so an earlier rule shadows a later one
     * with the same srcName. Every constructor and init leaves it non-null.
     */
    private List<MigrationDatasourceConnectionMapping> connMappingList;

    public DiDatasourceMappingConfig(){
        connMappingList = new ArrayList<>();
    }

    /**
     * Appends without a duplicate check; a null rule is accepted and then skipped by every lookup.
     */
    public void addConnectionMapping(MigrationDatasourceConnectionMapping connMapping){
        connMappingList.add(connMapping);
    }

    public void init(BwmConfiguration bwmConfiguration){
        // A null configuration clears the list instead of keeping earlier rules, so later lookups
        // fall to their defaults.
        if(bwmConfiguration == null){
            connMappingList = new ArrayList<>();
            log.warn("数据源映射规则组为空，DI转换可能异常");
            return;
        }
        // The rule array is read from the "di.datasource.map" entry of the configuration's "self"
        // map.
        Object diDsMapObj = bwmConfiguration.getMap("self").get("di.datasource.map");
        if (Objects.isNull(diDsMapObj)) {
            connMappingList = new ArrayList<>();
            log.warn("数据源映射规则组为空，DI转换可能异常");
            return;
        }
        // The map value is serialized back to JSON and read as a rule list; a value that is no
        // rule list leaves the list empty.
        init(BwmJsonUtil.toJsonString(diDsMapObj));
    }

    public void init(String configStr){
        // Expects a JSON array of rule objects with srcName, srcType, tgtName and tgtType fields.
        connMappingList = BwmJsonUtil.parseObject(configStr, new TypeReference<List<MigrationDatasourceConnectionMapping>>() {});
        // A null parse result becomes an empty list so lookups can call size() without a null
        // check.
        if(connMappingList==null){
            connMappingList = new ArrayList<>();
        }
    }

    public DiDatasourceMappingConfig(String configStr){
        // Null input skips parsing entirely and starts with an empty list.
        if(configStr==null){
            connMappingList = new ArrayList<>();
            return;
        }
        connMappingList = BwmJsonUtil.parseObject(configStr, new TypeReference<List<MigrationDatasourceConnectionMapping>>() {});
        if(connMappingList==null){
            connMappingList = new ArrayList<>();
        }
    }

    /**
     * 根据源数据源名称、源数据库名称查序到对应的映射配置
     * 优先级：源数据源ID[srcId] > 源数据源名称.源数据库名称[srcName.srcDb] > 源数据源名称[srcName] > DefaultMapping > default value
     * @param srcName 源数据源名称
     * @param srcDb 源数据源的默认数据库名称
     * @param srcType 源数据源类型
     * @param defaultMapping 默认的映射配置
     * @return 映射配置
     */
    public MigrationDatasourceConnectionMapping getConnectionMapping(String srcName, String srcDb, String srcId, String srcType, MigrationDatasourceConnectionMapping defaultMapping) {
        // Falls to defaults only when both name and id are empty; either one alone is enough to
        // search.
        if (StringUtils.isEmpty(srcName) && StringUtils.isEmpty(srcId)) {
            log.warn("查询数据源映射规则时，输入了一个空值，请检查节点是否配置了数据源");
            if (defaultMapping != null) {
                return defaultMapping;
            }
            return this.getDefaultConnMapping();
        }
        // 没有映射规则，返回默认值
        if (connMappingList.size() == 0) {
            log.warn("数据源映射规则组为空，返回默认值");
            if (defaultMapping != null) {
                return defaultMapping;
            }
            return this.getDefaultConnMapping();
        }
        // 首先用datasource id比较
        for (MigrationDatasourceConnectionMapping conn: connMappingList) {
            // The id is compared with each rule's srcName, since rules carry one key column for
            // ids, names and name.db keys; e.g. srcId "42" matches a rule whose srcName is "42".
            if (Objects.nonNull(conn) && !StringUtils.isEmpty(srcId) && srcId.equals(conn.getSrcName())) {
                return conn;
            }
        }

        // 其次用“名称.库名”比较，找到则输出
        if (!StringUtils.isEmpty(srcDb)) {
            for (MigrationDatasourceConnectionMapping conn: connMappingList) {
                // Composed key example: srcName "ods" and srcDb "sales" match only a rule whose
                // srcName is exactly "ods.sales"; this step runs only when srcDb is non-empty.
                if (Objects.nonNull(conn) && !StringUtils.isEmpty(srcName + "." + srcDb) && (srcName+"."+srcDb).equals(conn.getSrcName())) {
                    return conn;
                }
            }
        }

        // 找到对应的名称，则输出
        for (MigrationDatasourceConnectionMapping conn: connMappingList) {
            // Plain name match is the last rule lookup; comparisons are case-sensitive, so "ODS"
            // does not match "ods".
            if (Objects.nonNull(conn) && !StringUtils.isEmpty(srcName) && srcName.equals(conn.getSrcName())) {
                return conn;
            }
        }
        // 未找到对应的名称，则输出默认值
        log.warn("数据源{}, {}, {}未找到映射规则，返回默认值", srcName, srcId, srcType);
        // 未找到对应的名称，则输出默认值
        if(defaultMapping != null){
            // The caller's default wins over the synthesized identity mapping below.
            return defaultMapping;
        }

        // Synthesizes a mapping that is not added to the list: srcName "ods" with empty srcType
        // yields source and target name "ods" and both types "CUSTOM"; a srcType of "MYSQL" is
        // kept on both sides.
        if (!StringUtils.isEmpty(srcName)) {
            MigrationDatasourceConnectionMapping connectionMapping = new MigrationDatasourceConnectionMapping();
            connectionMapping.setSrcName(srcName);
            connectionMapping.setTgtName(srcName);
            connectionMapping.setSrcType(StringUtils.isEmpty(srcType) ? "CUSTOM": srcType);
            connectionMapping.setTgtType(StringUtils.isEmpty(srcType) ? "CUSTOM": srcType);
            return connectionMapping;
        } else if (!StringUtils.isEmpty(srcId)) {
            MigrationDatasourceConnectionMapping connectionMapping = new MigrationDatasourceConnectionMapping();
            connectionMapping.setSrcName(srcId);
            connectionMapping.setTgtName(srcId);
            connectionMapping.setSrcType(StringUtils.isEmpty(srcType) ? "CUSTOM": srcType);
            connectionMapping.setTgtType(StringUtils.isEmpty(srcType) ? "CUSTOM": srcType);
            return connectionMapping;
        }

        return this.getDefaultConnMapping();
    }

    /**
     * 根据源数据源名称、源数据源ID查序到对应的映射配置
     * 优先级：源数据源ID[srcId] > 源数据源名称[srcName] > DefaultMapping > default value
     * @param srcName 源数据源名称
     * @param srcType 源数据源类型
     * @param defaultMapping 默认的映射配置
     * @return 映射配置
     */
    public MigrationDatasourceConnectionMapping getConnectionMapping(String srcName, String srcId, String srcType, MigrationDatasourceConnectionMapping defaultMapping) {
        // Same steps as the five-argument lookup minus the srcName.srcDb match: empty input, empty
        // list, id, name, caller default, synthesized mapping.
        if (StringUtils.isEmpty(srcName) && StringUtils.isEmpty(srcId)) {
            log.warn("查询数据源映射规则时，输入了一个空值，请检查节点是否配置了数据源");
            if (defaultMapping != null) {
                return defaultMapping;
            }
            return this.getDefaultConnMapping();
        }
        // 没有映射规则，返回默认值
        if (connMappingList.size() == 0) {
            log.warn("数据源映射规则组为空，返回默认值");
            if (defaultMapping != null) {
                return defaultMapping;
            }
            return this.getDefaultConnMapping();
        }
        // 首先用datasource id比较
        for (MigrationDatasourceConnectionMapping conn: connMappingList) {
            // The id is checked across all rules before any name, so a rule keyed by the id wins
            // even when it comes after a name rule.
            if (Objects.nonNull(conn) && !StringUtils.isEmpty(srcId) && srcId.equals(conn.getSrcName())) {
                return conn;
            }
        }

        // 找到对应的名称，则输出
        for (MigrationDatasourceConnectionMapping conn: connMappingList) {
            if (Objects.nonNull(conn) && !StringUtils.isEmpty(srcName) && srcName.equals(conn.getSrcName())) {
                return conn;
            }
        }
        // 未找到对应的名称，则输出默认值
        log.warn("数据源{}, {}, {}未找到映射规则，返回默认值", srcName, srcId, srcType);
        // 未找到对应的名称，则输出默认值
        if(defaultMapping != null){
            return defaultMapping;
        }

        // Same synthesized mapping as the five-argument lookup, with empty srcType becoming
        // "CUSTOM".
        if (!StringUtils.isEmpty(srcName)) {
            MigrationDatasourceConnectionMapping connectionMapping = new MigrationDatasourceConnectionMapping();
            connectionMapping.setSrcName(srcName);
            connectionMapping.setTgtName(srcName);
            connectionMapping.setSrcType(StringUtils.isEmpty(srcType) ? "CUSTOM": srcType);
            connectionMapping.setTgtType(StringUtils.isEmpty(srcType) ? "CUSTOM": srcType);
            return connectionMapping;
        } else if (!StringUtils.isEmpty(srcId)) {
            MigrationDatasourceConnectionMapping connectionMapping = new MigrationDatasourceConnectionMapping();
            connectionMapping.setSrcName(srcId);
            connectionMapping.setTgtName(srcId);
            connectionMapping.setSrcType(StringUtils.isEmpty(srcType) ? "CUSTOM": srcType);
            connectionMapping.setTgtType(StringUtils.isEmpty(srcType) ? "CUSTOM": srcType);
            return connectionMapping;
        }

        return this.getDefaultConnMapping();
    }

    /**
     * 根据源数据源名称查序到对应的映射配置
     * @param srcName 源数据源名称
     * @param defaultMapping 默认的映射配置
     * @return 映射配置
     */
    public MigrationDatasourceConnectionMapping getConnectionMapping(String srcName,MigrationDatasourceConnectionMapping defaultMapping) {
        // Matches by name only and never synthesizes a mapping; any miss returns the caller
        // default or the placeholder.
        if(srcName==null || srcName.length()==0){
            log.warn("查询了一个名称为空的数据源，注意检查，返回默认值");
            if(defaultMapping != null){
                return defaultMapping;
            }
            return this.getDefaultConnMapping();
        }
        // 没有映射规则，返回默认值
        if(connMappingList.size()==0){
            log.warn("数据源映射规则组为空，返回默认值");
            if(defaultMapping != null){
                return defaultMapping;
            }
            return this.getDefaultConnMapping();
        }
        // 找到对应的名称，则输出
        for(MigrationDatasourceConnectionMapping conn: connMappingList){
            // Null rules are skipped; the first exact srcName match is returned as the stored
            // object.
            if(Objects.nonNull(conn) && srcName.equals(conn.getSrcName())){
                return conn;
            }
        }
        // 未找到对应的名称，则输出默认值
        log.warn("未查询到名称为{}的数据源，返回默认值", srcName);
        // 未找到对应的名称，则输出默认值
        if(defaultMapping != null){
            return defaultMapping;
        }
        return this.getDefaultConnMapping();
    }

    private MigrationDatasourceConnectionMapping getDefaultConnMapping(){
        // Builds a fresh placeholder on each call, so a caller changing it does not affect later
        // results.
        MigrationDatasourceConnectionMapping connectionMapping = new MigrationDatasourceConnectionMapping();
        connectionMapping.setSrcName("default_name");
        connectionMapping.setSrcType("default_type");
        connectionMapping.setTgtName("default_name");
        connectionMapping.setTgtType("default_type");
        return connectionMapping;
    }





    /**
     * One mapping rule; srcName is the key all three lookups match, while tgtName and tgtType
     * describe what the source maps to.
     */
    @Setter
    @Getter
    public static class MigrationDatasourceConnectionMapping{
        /**
         * 源名称
         */
        private String srcName;
        /**
         * 源数据类型
         */
        private String srcType;
        /**
         * 目标名称
         */
        private String tgtName;
        /**
         * 目标数据类型
         */
        private String tgtType;
    }
}
