package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

/**
 * Maps a StarRocks source node to a starrocks reader step, as Mysql2MysqlReader does.
 */
public class Sr2SrReader extends Mysql2MysqlReader {

    public Sr2SrReader() {
        // Only the step type differs; the rest is inherited.
        super("starrocks");
    }
}
