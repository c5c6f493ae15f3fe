/* Stand-in for Cloud Firestore's Query: the documents of one collection, filtered (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    /** The field that must hold value, or null for every document. */
    private final String field;
    private final Object value;

    Query(FirebaseFirestore firestore, String path, String field, Object value) {
        this.firestore = firestore;
        this.path = path;
        this.field = field;
        this.value = value;
    }

    public Query whereEqualTo(String field, Object value) {
        // Replaces the earlier filter, where Firestore's chained filters must all match.
        return new Query(firestore, path, field, value);
    }

    public Task<QuerySnapshot> get() {
        int size = 0;
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
                String id = document.getKey().startsWith(path + "/") ? document.getKey().substring(path.length() + 1) : "";
                if (id.isEmpty() || id.contains("/")) continue;
                // Unlike Firestore, 1 and 1L never match here.
                if (field == null || (document.getValue().containsKey(field) && Objects.equals(document.getValue().get(field), value))) size++;
            }
        }
        return Tasks.forResult(new QuerySnapshot(size));
    }
}
