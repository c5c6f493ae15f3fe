/*
 * Stand-in for Firebase Storage's StorageReference: a path under the local folder of
 * FirebaseStorage. The work is done when a task is made; its listeners run on the main thread.
 */
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    /** Segments joined by "/", with no leading or trailing "/". */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File file() {
        return new File(storage.root, path);
    }

    public UploadTask putStream(InputStream stream) {
        return putStream(stream, null);
    }

    public UploadTask putStream(InputStream stream, StorageMetadata metadata) {
        UploadTask task = new UploadTask();
        try (InputStream in = stream) {
            file().getParentFile().mkdirs();
            Files.copy(in, file().toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (metadata == null) storage.metadata.remove(path);
            else storage.metadata.put(path, metadata);
            task.succeed(task.new TaskSnapshot());
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    /** Reads a file Uri. */
    public UploadTask putFile(Uri uri) {
        return putFile(uri, null);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        try {
            // Only the Uri's path is opened as a file, with no ContentResolver, whereas Firebase
            // Storage also reads content Uris.
            return putStream(new FileInputStream(uri.getPath()), metadata);
        } catch (IOException e) {
            UploadTask task = new UploadTask();
            task.fail(e);
            return task;
        }
    }

    /** A file Uri of the object; fails when there is no object. */
    public Task<Uri> getDownloadUrl() {
        // Fails with an IOException, where Firebase Storage fails with a StorageException.
        if (!file().isFile()) return Tasks.forException(new IOException("Object does not exist at location " + getPath()));
        // A local file Uri, unlike Firebase Storage, which gives an https download URL.
        return Tasks.forResult(Uri.fromFile(file()));
    }

    public Task<ListResult> list(int maxResults) {
        List<StorageReference> items = items();
        // Only the first page: the result carries no page token for the items after it.
        return Tasks.forResult(new ListResult(items.subList(0, Math.min(maxResults, items.size()))));
    }

    public Task<ListResult> listAll() {
        return Tasks.forResult(new ListResult(items()));
    }

    /** The objects directly under this reference, by name. */
    private List<StorageReference> items() {
        List<StorageReference> items = new ArrayList<>();
        String[] names = file().list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                StorageReference item = child(name);
                // Subfolders are left out, where Firebase Storage lists them as prefixes.
                if (item.file().isFile()) items.add(item);
            }
        }
        return items;
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        try {
            Files.copy(file().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task.succeed(task.new TaskSnapshot());
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    public StreamDownloadTask getStream() {
        StreamDownloadTask task = new StreamDownloadTask();
        try {
            task.succeed(task.new TaskSnapshot(new FileInputStream(file())));
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
