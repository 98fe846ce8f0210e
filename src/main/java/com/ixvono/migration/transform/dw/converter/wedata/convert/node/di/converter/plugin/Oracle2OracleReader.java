package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

/**
 * Maps an Oracle source node to an oracle reader step, as Mysql2MysqlReader does.
 */
public class Oracle2OracleReader extends Mysql2MysqlReader {

    public Oracle2OracleReader() {
        // Only the step type differs; the rest is inherited.
        super("oracle");
    }
}
