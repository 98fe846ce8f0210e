package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

/**
 * Maps an Oracle target node to an oracle writer step, as Mysql2MysqlWriter does.
 */
public class Oracle2OracleWriter extends Mysql2MysqlWriter {

    public Oracle2OracleWriter() {
        // Only the step type differs; the rest is inherited.
        super("oracle");
    }
}
