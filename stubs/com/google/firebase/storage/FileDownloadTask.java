/* Stand-in for Firebase Storage's FileDownloadTask (see StorageTask). */
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    public class TaskSnapshot {
    }
}
