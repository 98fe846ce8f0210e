package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

/**
 * Behaves exactly like DLC2OdpsWriter, with no overrides.
 */
public class Hive2OdpsWriter extends DLC2OdpsWriter {

}
