package com.aliyun.migration.workflow.migration.common.utils;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;

import java.io.File;

/**
 * Source files a reader takes: an exported folder or a zip of it.
 */
public class ZipFileUtil {

    public static Response checkFileType(String path) {
        File file = new File(path);
        if (file.isDirectory() || file.isFile() && file.getName().toLowerCase().endsWith(".zip")) {
            return Response.buildSuccess();
        }
        return Response.buildFailure(BwmServiceErrorCode.PRE_CHECK_ERROR.getCode(), "not a zip file or a folder: " + path);
    }
}
