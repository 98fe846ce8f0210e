package com.aliyun.migration.workflow.migration.common.utils;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Source files a reader takes: an exported folder or a zip of it.
 */
public class ZipFileUtil {

    public static Response checkFileType(String path) {
        File file = new File(path);
        // A directory passes as is. A file passes on its .zip name alone, without being opened. A
        // missing path fails.
        if (file.isDirectory() || file.isFile() && file.getName().toLowerCase().endsWith(".zip")) {
            return Response.buildSuccess();
        }
        return Response.buildFailure(BwmServiceErrorCode.PRE_CHECK_ERROR.getCode(), "not a zip file or a folder: " + path);
    }

    /**
     * Extracts a zip archive into a new temporary directory whose name starts with the given name.
     *
     * @return the directory holding the archive's entries
     */
    public static File decompress(File archive, String name) throws IOException {
        // Nothing here removes the directory, even when extraction fails partway.
        Path target = Files.createTempDirectory(name);
        try (InputStream in = Files.newInputStream(archive.toPath()); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Path out = target.resolve(entry.getName()).normalize();
                // Names that normalize outside the target, such as "../x", are rejected before
                // anything is written for them.
                if (!out.startsWith(target)) {
                    throw new IOException("zip entry outside the archive: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Only the current entry's bytes are copied. Without a replace option, a
                    // repeated entry name throws and stops the extraction.
                    Files.copy(zip, out);
                }
            }
        }
        return target.toFile();
    }
}
