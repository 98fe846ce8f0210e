package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

/**
 * Maps a PostgreSQL source node to a postgresql reader step, as Mysql2MysqlReader does.
 */
public class Postgre2PostgreReader extends Mysql2MysqlReader {

    public Postgre2PostgreReader() {
        // Only the step type differs; the rest is inherited.
        super("postgresql");
    }
}
