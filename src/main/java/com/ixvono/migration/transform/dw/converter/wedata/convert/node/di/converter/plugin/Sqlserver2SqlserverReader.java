package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

/**
 * Maps a SQL Server source node to a sqlserver reader step, as Mysql2MysqlReader does.
 */
public class Sqlserver2SqlserverReader extends Mysql2MysqlReader {

    public Sqlserver2SqlserverReader() {
        // Only the step type differs; the rest is inherited.
        super("sqlserver");
    }
}
