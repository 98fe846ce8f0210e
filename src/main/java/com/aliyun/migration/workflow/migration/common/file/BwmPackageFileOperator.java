package com.aliyun.migration.workflow.migration.common.file;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Package files: a package file is the JSON of a WorkflowProjectPackage.
 */
public class BwmPackageFileOperator {

    public static WorkflowProjectPackage readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            throw BwmException.asBwmException(BwmServiceErrorCode.FILE_NOT_FOUND, "package file not found: " + path);
        }
        try {
            return BwmJsonUtil.parseObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8), WorkflowProjectPackage.class);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read package file " + path, e);
        }
    }

    public static void writeFile(WorkflowProjectPackage workflowProjectPackage, File file) {
        try {
            FileUtils.writeStringToFile(file, BwmJsonUtil.toJsonString(workflowProjectPackage), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot write package file " + file, e);
        }
    }
}
