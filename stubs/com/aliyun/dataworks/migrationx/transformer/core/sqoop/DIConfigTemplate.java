/*
 * Stand-in for the migration transformer's DI script template (a separate product of the maker's, not to be had
 * here): the DI job a converter writes when it cannot fill the reader and writer itself.
 */
package com.aliyun.dataworks.migrationx.transformer.core.sqoop;

public class DIConfigTemplate {
    public static final String DI_CODE_TEMPLATE = "{\"type\":\"job\",\"version\":\"2.0\",\"steps\":["
        + "{\"stepType\":\"\",\"parameter\":{},\"name\":\"Reader\",\"category\":\"reader\"},"
        + "{\"stepType\":\"\",\"parameter\":{},\"name\":\"Writer\",\"category\":\"writer\"}],"
        + "\"setting\":{\"errorLimit\":{\"record\":\"0\"},\"speed\":{\"throttle\":false,\"concurrent\":2}},"
        + "\"order\":{\"hops\":[{\"from\":\"Reader\",\"to\":\"Writer\"}]}}";
}
