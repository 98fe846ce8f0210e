/*
 * Stand-in for the archive helpers of the maker's migration library (a separate library, not to be had here).
 */
package com.aliyun.migrationx.common.utils;

import com.aliyun.migration.workflow.migration.common.utils.ZipFileUtil;

import java.io.File;
import java.io.IOException;

public class ZipUtils {
    /**
     * Unpacks a zip file into a new temporary folder and returns that folder.
     */
    public static File decompress(File zipFile) throws IOException {
        return ZipFileUtil.decompress(zipFile, zipFile.getName() + "-");
    }
}
