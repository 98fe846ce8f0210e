package com.aliyun.migration.workflow.migration.common.utils.cloud;

import com.aliyun.migration.stub.oss.OssFolderStore;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts result files into an OSS bucket.
 */
public class OssCloudClient {
    private static final Logger log = LoggerFactory.getLogger(OssCloudClient.class);

    private final OssFolderStore store;

    public OssCloudClient(String endpoint, String ak, String sk) {
        this.store = new OssFolderStore(endpoint);
    }

    /**
     * Uploads every file under the local folder to rootPath/relative path; objects already there and not in the folder
     * stay, those with the same path are replaced.
     */
    public void uploadAndMergeFolder(String bucket, String rootPath, String localFolder) {
        Path folder = Path.of(localFolder);
        try (Stream<Path> files = Files.walk(folder)) {
            // Only regular files become objects, so empty folders leave nothing in the bucket.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Keys always use '/'. For example, rootPath "out" and local file "a\b.txt" on
                // Windows give "out/a/b.txt".
                String key = rootPath + "/" + folder.relativize(file).toString().replace(File.separatorChar, '/');
                // Each file is read whole into memory. A failure midway leaves the files already
                // sent in place.
                store.putObject(bucket, key, Files.readAllBytes(file));
                log.info("uploaded {} to oss://{}/{}", file, bucket, key);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot upload " + localFolder, e);
        }
    }

    public void createFile(String bucket, String ossPath, String content) {
        store.putObject(bucket, ossPath, content.getBytes(StandardCharsets.UTF_8));
    }
}
