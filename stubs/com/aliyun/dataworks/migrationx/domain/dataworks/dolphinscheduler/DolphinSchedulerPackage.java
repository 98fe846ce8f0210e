/*
 * Stand-in for the migration transformer's DolphinScheduler package (a separate product of the maker's, not to be
 * had here): the source package the transformer reads.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler;

import com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects.Package;

public class DolphinSchedulerPackage extends Package {
}
