package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

/**
 * Behaves exactly like Mysql2MysqlReader, with no overrides.
 */
public class TencentMysql2MysqlReader extends Mysql2MysqlReader {

}
