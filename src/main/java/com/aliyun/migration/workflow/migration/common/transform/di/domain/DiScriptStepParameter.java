/*
 * Holds the parameter block of one DI script step as a mutable bean, with a no-argument
 * constructor and a getter and setter per field, so converter code or a JSON mapper can fill it
 * one field at a time. Every field is a reference type and starts null, so an option that was
 * never set stays distinct from false, zero or an empty string. The nested Connection and
 * PrimaryKeyInfo beans group values that belong together. The column, rowkeyColumn, partition,
 * search and loadProps fields are typed as List<?>, Object or JSONObject, so they accept any
 * element or value shape.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.domain;

import com.alibaba.fastjson2.JSONObject;

import java.util.List;

public class DiScriptStepParameter {
    private String datasource;
    private String table;
    private String tableComment;
    /**
     * Elements are unchecked (List<?>), so readers must test each element's type before casting
     * it.
     */
    private List<?> column;
    /**
     * Stored exactly as passed to the setter; order and duplicates are kept.
     */
    private List<String> postSql;
    private List<String> preSql;

    private String tunnelQuota;

    /**
     * Boxed Boolean, so null means unset and unboxing a null value throws NullPointerException;
     * the accessor pair getIsCompress/setIsCompress makes the bean property name "isCompress".
     */
    private Boolean isCompress;

    private Boolean truncate;

    private String writeMode;

    /**
     * Boxed Integer: null means no batch size was given, so callers must check for null before
     * unboxing.
     */
    private Integer batchSize;

    private String where;

    private String selectedDatabase;

    private String splitPk;

    /**
     * Each entry carries its own datasource, a list of tables and a list of query SQL strings,
     * separate from the single-valued datasource, table and querySql fields on this class.
     */
    private List<Connection> connection;

    private String query;

    private String collectionName;

    private String index;

    private String indexType;

    private String type;

    private Boolean cleanup;

    /**
     * Nested bean with its own type, fieldDelimiter and column list, separate from the same-named
     * fields of the outer class.
     */
    private PrimaryKeyInfo primaryKeyInfo;

    /**
     * Kept as a fastjson2 JSONObject tree rather than mapped to a typed bean, so any keys pass
     * through unchanged.
     */
    private JSONObject search;

    private String mode;

    /**
     * Untyped like column, so elements need a type check before use.
     */
    private List<?> rowkeyColumn;

    private Boolean walFlag;

    private String hbaseVersion;

    private String querySql;

    private String topic;

    private String fieldDelimiter;

    private String keyType;

    private String valueType;

    private String conflictMode;

    private String fileFormat;

    /**
     * Held as text rather than Boolean, so whatever string the source gave is kept verbatim.
     */
    private String skipHeader;

    private String encoding;

    /**
     * Declared as Object, so it may hold a string, list, map or any other value; readers must
     * check its runtime type.
     */
    private Object partition;

    private Integer maxRetries;

    private String labelPrefix;

    /**
     * Free-form property map kept as a fastjson2 JSONObject; keys are not validated here.
     */
    private JSONObject loadProps;

    private Integer maxBatchRows;

    private Boolean enableWhere;

    /**
     * Stored as given; no check links these names to the column list.
     */
    private List<String> updateColumn;

    private String path;
    private Integer fetchSize;

    /**
     * Groups the datasource, tables and query SQL for one entry of the outer connection list;
     * every field starts null.
     */
    public static class Connection{

        private String datasource;
        /**
         * A list, unlike the single String table field of the outer class.
         */
        private List<String> table;
        /**
         * A list, unlike the single String querySql field of the outer class.
         */
        private List<String> querySql;

        public String getDatasource() {
            return datasource;
        }

        public void setDatasource(String datasource) {
            this.datasource = datasource;
        }

        public List<String> getTable() {
            return table;
        }

        public void setTable(List<String> table) {
            this.table = table;
        }

        public List<String> getQuerySql() {
            return querySql;
        }

        public void setQuerySql(List<String> querySql) {
            this.querySql = querySql;
        }
    }

    /**
     * Groups primary-key settings (type, delimiter, column names); every field starts null until
     * its setter is called.
     */
    public static class PrimaryKeyInfo{

        private String type;
        private String fieldDelimiter;
        private List<String> column;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFieldDelimiter() {
            return fieldDelimiter;
        }

        public void setFieldDelimiter(String fieldDelimiter) {
            this.fieldDelimiter = fieldDelimiter;
        }

        public List<String> getColumn() {
            return column;
        }

        public void setColumn(List<String> column) {
            this.column = column;
        }
    }


    /**
     * Sets nothing, so every field starts null; a JSON mapper or converter fills the fields
     * through the setters afterwards.
     */
    public  DiScriptStepParameter(){}


    public String getDatasource() {
        return this.datasource;
    }
    public String getTable() {
        return this.table;
    }
    public String getTableComment() {
        return this.tableComment;
    }
    /**
     * Returns the stored list itself, so changes made through it also change this object.
     */
    public List<?> getColumn() {
        return this.column;
    }
    public List<String> getPostSql() {
        return this.postSql;
    }
    public List<String> getPreSql() {
        return this.preSql;
    }
    public String getTunnelQuota() {
        return this.tunnelQuota;
    }
    public Boolean getIsCompress() {
        return this.isCompress;
    }
    public Boolean getTruncate() {
        return this.truncate;
    }
    public String getWriteMode() {
        return this.writeMode;
    }
    public Integer getBatchSize() {
        return this.batchSize;
    }
    public String getWhere() {
        return this.where;
    }
    public String getSelectedDatabase() {
        return this.selectedDatabase;
    }
    public String getSplitPk() {
        return this.splitPk;
    }
    public List<Connection> getConnection() {
        return this.connection;
    }
    public String getQuery() {
        return this.query;
    }
    public String getCollectionName() {
        return this.collectionName;
    }
    public String getIndex() {
        return this.index;
    }
    public String getIndexType() {
        return this.indexType;
    }
    public String getType() {
        return this.type;
    }
    public Boolean getCleanup() {
        return this.cleanup;
    }
    public PrimaryKeyInfo getPrimaryKeyInfo() {
        return this.primaryKeyInfo;
    }
    public JSONObject getSearch() {
        return this.search;
    }
    public String getMode() {
        return this.mode;
    }
    /**
     * Returns the stored list itself; callers share it with this object.
     */
    public List<?> getRowkeyColumn() {
        return this.rowkeyColumn;
    }
    public Boolean getWalFlag() {
        return this.walFlag;
    }
    public String getHbaseVersion() {
        return this.hbaseVersion;
    }
    public String getQuerySql() {
        return this.querySql;
    }
    public String getTopic() {
        return this.topic;
    }
    public String getFieldDelimiter() {
        return this.fieldDelimiter;
    }
    public String getKeyType() {
        return this.keyType;
    }
    public String getValueType() {
        return this.valueType;
    }
    public String getConflictMode() {
        return this.conflictMode;
    }
    public String getFileFormat() {
        return this.fileFormat;
    }
    public String getSkipHeader() {
        return this.skipHeader;
    }
    public String getEncoding() {
        return this.encoding;
    }
    /**
     * Callers must cast the result after checking its runtime type, since any object may have been
     * stored.
     */
    public Object getPartition() {
        return this.partition;
    }
    public Integer getMaxRetries() {
        return this.maxRetries;
    }
    public String getLabelPrefix() {
        return this.labelPrefix;
    }
    /**
     * Returns the stored JSONObject itself, so edits to it also change this parameter block.
     */
    public JSONObject getLoadProps() {
        return this.loadProps;
    }
    public Integer getMaxBatchRows() {
        return this.maxBatchRows;
    }
    public Boolean getEnableWhere() {
        return this.enableWhere;
    }
    public List<String> getUpdateColumn() {
        return this.updateColumn;
    }
    public String getPath() {
        return this.path;
    }
    public Integer getFetchSize() {
        return this.fetchSize;
    }

    public void setDatasource(final String datasource) {
        this.datasource = datasource;
    }
    public void setTable(final String table) {
        this.table = table;
    }
    public void setTableComment(final String tableComment) {
        this.tableComment = tableComment;
    }
    /**
     * Keeps the caller's list reference without copying it; later changes to that list show up
     * here.
     */
    public void setColumn(final List<?> column) {
        this.column = column;
    }
    public void setPostSql(final List<String> postSql) {
        this.postSql = postSql;
    }
    public void setPreSql(final List<String> preSql) {
        this.preSql = preSql;
    }
    public void setTunnelQuota(final String tunnelQuota) {
        this.tunnelQuota = tunnelQuota;
    }
    public void setIsCompress(final Boolean isCompress) {
        this.isCompress = isCompress;
    }
    public void setTruncate(final Boolean truncate) {
        this.truncate = truncate;
    }
    public void setWriteMode(final String writeMode) {
        this.writeMode = writeMode;
    }
    public void setBatchSize(final Integer batchSize) {
        this.batchSize = batchSize;
    }
    public void setWhere(final String where) {
        this.where = where;
    }
    public void setSelectedDatabase(final String selectedDatabase) {
        this.selectedDatabase = selectedDatabase;
    }
    public void setSplitPk(final String splitPk) {
        this.splitPk = splitPk;
    }
    /**
     * Keeps the caller's list reference; a null argument clears the connections.
     */
    public void setConnection(final List<Connection> connection) {
        this.connection = connection;
    }
    public void setQuery(final String query) {
        this.query = query;
    }
    public void setCollectionName(final String collectionName) {
        this.collectionName = collectionName;
    }
    public void setIndex(final String index) {
        this.index = index;
    }
    public void setIndexType(final String indexType) {
        this.indexType = indexType;
    }
    public void setType(final String type) {
        this.type = type;
    }
    public void setCleanup(final Boolean cleanup) {
        this.cleanup = cleanup;
    }
    public void setPrimaryKeyInfo(final PrimaryKeyInfo primaryKeyInfo) {
        this.primaryKeyInfo = primaryKeyInfo;
    }
    public void setSearch(final JSONObject search) {
        this.search = search;
    }
    public void setMode(final String mode) {
        this.mode = mode;
    }
    public void setRowkeyColumn(final List<?> rowkeyColumn) {
        this.rowkeyColumn = rowkeyColumn;
    }
    public void setWalFlag(final Boolean walFlag) {
        this.walFlag = walFlag;
    }
    public void setHbaseVersion(final String hbaseVersion) {
        this.hbaseVersion = hbaseVersion;
    }
    public void setQuerySql(final String querySql) {
        this.querySql = querySql;
    }
    public void setTopic(final String topic) {
        this.topic = topic;
    }
    public void setFieldDelimiter(final String fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }
    public void setKeyType(final String keyType) {
        this.keyType = keyType;
    }
    public void setValueType(final String valueType) {
        this.valueType = valueType;
    }
    public void setConflictMode(final String conflictMode) {
        this.conflictMode = conflictMode;
    }
    public void setFileFormat(final String fileFormat) {
        this.fileFormat = fileFormat;
    }
    public void setSkipHeader(final String skipHeader) {
        this.skipHeader = skipHeader;
    }
    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }
    /**
     * Accepts any object, with no type check.
     */
    public void setPartition(final Object partition) {
        this.partition = partition;
    }
    public void setMaxRetries(final Integer maxRetries) {
        this.maxRetries = maxRetries;
    }
    public void setLabelPrefix(final String labelPrefix) {
        this.labelPrefix = labelPrefix;
    }
    public void setLoadProps(final JSONObject loadProps) {
        this.loadProps = loadProps;
    }
    public void setMaxBatchRows(final Integer maxBatchRows) {
        this.maxBatchRows = maxBatchRows;
    }
    public void setEnableWhere(final Boolean enableWhere) {
        this.enableWhere = enableWhere;
    }
    public void setUpdateColumn(final List<String> updateColumn) {
        this.updateColumn = updateColumn;
    }
    public void setPath(final String path) {
        this.path = path;
    }
    public void setFetchSize(final Integer fetchSize) {
        this.fetchSize = fetchSize;
    }
}
