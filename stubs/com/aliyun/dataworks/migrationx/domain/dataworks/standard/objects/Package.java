/*
 * Stand-in for the package base of the maker's DataWorks domain library (a separate library, not to be had here): a
 * source or target package of a transformer, kept in a file or folder.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects;

import java.io.File;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class Package {
    private File packageFile;
}
