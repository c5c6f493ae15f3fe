/*
 * Stand-in for Firebase Storage, which is not served: objects are files under one local folder,
 * named by the system property firebase.storage.dir, else a new temporary folder.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final File root;
    /** The metadata given with each stored object, by path. */
    final Map<String, StorageMetadata> metadata = new ConcurrentHashMap<>();

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String dir = System.getProperty("firebase.storage.dir");
            try {
                instance = new FirebaseStorage(dir != null ? new File(dir) : Files.createTempDirectory("firebase-storage").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
