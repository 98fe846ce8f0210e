/*
 * Builds the create-file request for a relational-database SQL node. After DefaultConverter fills
 * the base fields, convert sets the folder, a numeric file type from getDbType, the prefix path,
 * the auto-parse flag, the project id and the file name. When the node names a script path, it
 * loads the script from disk, and that text becomes the content before setInputList adds inputs
 * and outputs. Unlike the MaxCompute and shell converters, it sets a file type rather than a node
 * type. As a side effect, it replaces the node's own script with the file contents.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLConverter extends AbstractDwNodeConverter {

    private static final Logger log = LoggerFactory.getLogger(SQLConverter.class);

    /**
     * Folder template with the workflow name substituted for %s.
     */
    private static final String DEFAULT_PATH = "业务流程/%s/数据库";

    @Override
    public CustomCreateFileRequest convert(WorkflowNode workflowNode) {

        DefaultConverter defaultConverter = new DefaultConverter(taskContextConf);
        CustomCreateFileRequest customCreateFileRequest = defaultConverter.convert(workflowNode);

        // 设置新建文件目录
        customCreateFileRequest.setFileFolderPath(String.format(DEFAULT_PATH,
                workflowNode.getWorkflowName()));

        // 设置文件类型（数据库类型编码）
        customCreateFileRequest.setFileType(getDbType(workflowNode.getDbType()));

        // 设置存储脚本文件的路径前缀
        String prefixPath = workflowNode.getScriptPathPreFix();
        customCreateFileRequest.setPrefixPath(prefixPath);

        // When taskContextConf is null, autoParsing stays as DefaultConverter set it; a missing
        // autoParse key gives false.
        if(Objects.nonNull(taskContextConf)){
            // 是否开启自动化解析
            Boolean autoParse = taskContextConf.getBool("autoParse", Boolean.FALSE);
            customCreateFileRequest.setAutoParsing(autoParse);
        }

        //set project id
        customCreateFileRequest.setProjectId(Long.parseLong(workflowNode.getProjectId()));

        // The Long.parseLong just above throws NumberFormatException for a null or non-numeric
        // project id. Trimming before the blank check means a path of only whitespace skips the
        // file read and keeps the node's inline script.
        workflowNode.setScriptPath(StringUtils.trim(workflowNode.getScriptPath()));
        customCreateFileRequest.setFileName(workflowNode.getNodeName());
        if(StringUtils.isNotBlank(workflowNode.getScriptPath())){
            try{
                // The script path is resolved against the prefix directory, so prefix
                // /data/scripts with path a/b.sql reads /data/scripts/a/b.sql. The one-argument
                // readFileToString decodes with the platform default charset.
                String scriptContent = FileUtils.readFileToString(
                        new File(getLocalScriptFilePath(customCreateFileRequest.getPrefixPath(), workflowNode.getScriptPath())));
                workflowNode.setScript(scriptContent);
            }catch (Exception e){
                // Any read failure, including a missing file, is logged, and the node gets a
                // placeholder script, so convert still returns a request.
                log.error("当前sql节点读取脚本内容失败：{}", workflowNode.getScriptPath());
                log.error("节点创建失败：{}", workflowNode.getNodeName());
                // 读取失败时使用占位脚本
                workflowNode.setScript("select 1");
            }
        }

        // This must follow the read so that the content is the file text whenever a file was
        // loaded.
        customCreateFileRequest.setContent(workflowNode.getScript());

        // 设置输入输出表
        setInputList(workflowNode.getProjectName(), workflowNode, customCreateFileRequest);

        return customCreateFileRequest;
    }

    private String getLocalScriptFilePath(String rooDir, String scriptPath) {
        return new File(new File(rooDir), scriptPath).getPath();
    }

    /**
     * 对应dataworks
     */
    enum DBType {
        /**
         * getDbType matches these constant names case-insensitively against the node's dbType and
         * returns the matched code as the file type.
         */
        MySQL(1000039),
        SQLServer(10001),
        Oracle(10002),
        POSTGRESQL(10003),
        DRDS(10005),
        PolarDBMySQL(10006),
        PolarDBPostgreSQL(10007),
        Doris(10008),
        MariaDB(10009),
        SelectDB(10010),
        Redshift(10011),
        SAPHANA(10012),
        Vertica(10013),
        DM(10014),
        KingbaseES(10015),
        OceanBase(10016),
        DB2(10017),
        GBase(10018),
        ;

        private int code;
        DBType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Scans DBType for a name equal to the given type, ignoring case, and returns its code. Any
     * unmatched or null name falls back to MySQL: "oracle" gives 10002, while "hive" gives
     * 1000039.
     */
    private int getDbType(String type) {
        try {
            DBType resDbType = Arrays.stream(DBType.values())
                    .filter(dbType -> dbType.name().equalsIgnoreCase(type))
                    .findAny().orElse(DBType.MySQL);
            return resDbType.getCode();
        } catch (Exception e) {
            log.error("getdbtype error ", e);
        }

        return DBType.MySQL.getCode();
    }

}
