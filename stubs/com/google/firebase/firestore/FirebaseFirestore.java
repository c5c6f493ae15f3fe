/*
 * Stand-in for Cloud Firestore, which is not served: documents are kept in memory, by path. Reads
 * and batches are done at once; the listeners of their tasks run on the main thread.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    /** All the writes of the batch, or none when one fails. */
    public synchronized Task<Void> runBatch(WriteBatch.Function batchFunction) {
        WriteBatch batch = new WriteBatch();
        batchFunction.apply(batch);
        Map<String, Map<String, Object>> committed = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            committed.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
        try {
            // Writes go to copies, so one failing write leaves every document as it was; unlike
            // Firestore, the task is already complete when returned.
            for (WriteBatch.Write write : batch.writes) write.apply(committed);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        documents.clear();
        documents.putAll(committed);
        return Tasks.forResult(null);
    }
}
