package com.aliyun.migration.workflow.migration.common.file;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Package files: a package file is the JSON of a WorkflowProjectPackage.
 */
public class BwmPackageFileOperator {

    public static WorkflowProjectPackage readFile(String path) {
        File file = new File(path);
        // A missing path or a directory fails here with FILE_NOT_FOUND before any read.
        if (!file.isFile()) {
            throw BwmException.asBwmException(BwmServiceErrorCode.FILE_NOT_FOUND, "package file not found: " + path);
        }
        try {
            // A file that parses to null fails with a NullPointerException carrying this message.
            // Read errors surface unchecked.
            return Objects.requireNonNull(BwmJsonUtil.parseObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8),
                WorkflowProjectPackage.class), "cannot read package file " + path);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read package file " + path, e);
        }
    }

    /**
     * A converted package with its extended file: the extended file holds further parts of the same package (e.g. the
     * workflows with their folder/group values) and overlays what the package file gives. A blank or missing extended
     * path reads the package file alone.
     */
    public static WorkflowProjectPackage readFile(String path, String extendedPath) {
        WorkflowProjectPackage workflowProjectPackage = readFile(path);
        // An extended path that is not a file is skipped silently, not reported.
        if (StringUtils.isBlank(extendedPath) || !new File(extendedPath).isFile()) {
            return workflowProjectPackage;
        }
        try {
            // Jackson updates the package read above in place. Top-level properties present in the
            // extended file replace the earlier values, and absent ones stay.
            return BwmJsonUtil.getDefaultObjectMapper().readerForUpdating(workflowProjectPackage).readValue(new File(extendedPath));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read extended package file " + extendedPath, e);
        }
    }

    public static void writeFile(WorkflowProjectPackage workflowProjectPackage, File file) {
        try {
            // Overwrites any existing file; commons-io creates missing parent folders.
            FileUtils.writeStringToFile(file, BwmJsonUtil.toJsonString(workflowProjectPackage), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot write package file " + file, e);
        }
    }

    /**
     * Writes a node's script as the file name under a new folder of the system temp folder and returns the file
     * resource naming it.
     */
    public static WorkflowFileResource generateScriptResourceFileForNode(String script, String name, String projectId) {
        try {
            // Each call gets its own new temp folder, so nodes with equal script names do not
            // overwrite each other.
            File file = new File(Files.createTempDirectory("bwm-script").toFile(), name);
            FileUtils.writeStringToFile(file, script, StandardCharsets.UTF_8);
            WorkflowFileResource resource = new WorkflowFileResource();
            resource.setName(name);
            resource.setPath(file.getPath());
            resource.setProjectId(projectId);
            return resource;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot write script file " + name, e);
        }
    }
}
