/*
 * Normalizes SQL text by parsing it with JSqlParser and printing the parsed statement back out.
 */
package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.script;

import lombok.extern.slf4j.Slf4j;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;

@Slf4j
public class ScriptStaTool {

    public static String formattedSql(String orgSql) {
        try {
            Statement statement = CCJSqlParserUtil.parse(orgSql);
            return statement.toString();
        }catch (Exception e){
            log.warn("jsqlparser标准化sql代码失败（也可能Script本身不是sql语句），返回原Script供分析",e);
            return orgSql;
        }
    }

}
