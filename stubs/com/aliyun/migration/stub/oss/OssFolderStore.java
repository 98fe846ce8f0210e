/*
 * Stand-in for the OSS object storage service (a server of the maker's, not to be had here): objects are kept as
 * files under a local folder, named by the endpoint, as <endpoint>/<bucket>/<object key>.
 */
package com.aliyun.migration.stub.oss;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class OssFolderStore {
    private final Path root;

    public OssFolderStore(String endpoint) {
        this.root = Path.of(endpoint);
    }

    /**
     * Stores the object, replacing one under the same key.
     */
    public void putObject(String bucket, String key, byte[] content) {
        // Leading slashes are dropped here, while OSS refuses an object key that starts with a
        // slash.
        Path target = root.resolve(bucket).resolve(key.replaceFirst("^/+", ""));
        try {
            Files.createDirectories(target.getParent());
            Files.write(target, content);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot store object " + bucket + "/" + key, e);
        }
    }
}
