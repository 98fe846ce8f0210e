package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

/**
 * Behaves exactly like Mysql2MysqlWriter, with no overrides.
 */
public class TencentMysql2MysqlWriter extends Mysql2MysqlWriter {

}
