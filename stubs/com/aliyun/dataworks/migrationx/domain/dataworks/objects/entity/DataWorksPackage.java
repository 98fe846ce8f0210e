/*
 * Stand-in for the migration transformer's DataWorks package (a separate product of the maker's, not to be had here):
 * the package the transformer writes.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity;

import com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package;

public class DataWorksPackage extends Package {
}
