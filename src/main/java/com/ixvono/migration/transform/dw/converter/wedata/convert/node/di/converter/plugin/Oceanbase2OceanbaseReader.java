package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

/**
 * Maps an OceanBase source node to an OceanBase reader step, as Mysql2MysqlReader does.
 */
public class Oceanbase2OceanbaseReader extends Mysql2MysqlReader {

    public Oceanbase2OceanbaseReader() {
        // Only the step type differs; the rest is inherited.
        super("apsaradb_for_oceanbase");
    }
}
