/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node;

public class RealtimeSyncNodeConverter {
}
