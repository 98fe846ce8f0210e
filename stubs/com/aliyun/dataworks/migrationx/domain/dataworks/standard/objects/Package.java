/*
 * Stand-in for the migration transformer's package type (a separate product of the maker's, not to be had here):
 * a package the transformer reads from or writes to, named by its file.
 */
package com.aliyun.dataworks.migrationx.domain.dataworks.standard.objects;

import java.io.File;

public class Package {
    private File packageFile;

    public File getPackageFile() {
        return packageFile;
    }

    public void setPackageFile(File packageFile) {
        this.packageFile = packageFile;
    }
}
