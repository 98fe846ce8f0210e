package com.aliyun.migration.workflow.migration.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archives of source exports.
 */
public class ZipFileUtil {

    /**
     * Extracts a zip archive into a new temporary directory whose name starts with the given name.
     *
     * @return the directory holding the archive's entries
     */
    public static File decompress(File archive, String name) throws IOException {
        Path target = Files.createTempDirectory(name);
        try (InputStream in = Files.newInputStream(archive.toPath()); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Path out = target.resolve(entry.getName()).normalize();
                if (!out.startsWith(target)) {
                    throw new IOException("zip entry outside the archive: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out);
                }
            }
        }
        return target.toFile();
    }
}
