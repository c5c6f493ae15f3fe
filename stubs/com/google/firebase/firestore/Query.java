/* Stand-in for Cloud Firestore's Query: the documents of one collection, filtered (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> equalities;

    Query(FirebaseFirestore firestore, String path, List<Object[]> equalities) {
        this.firestore = firestore;
        this.path = path;
        this.equalities = equalities;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(equalities);
        more.add(new Object[] {field, value});
        return new Query(firestore, path, more);
    }

    public Task<QuerySnapshot> get() {
        int size = 0;
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
                String id = document.getKey().startsWith(path + "/") ? document.getKey().substring(path.length() + 1) : "";
                if (id.isEmpty() || id.contains("/")) continue;
                boolean matches = true;
                for (Object[] equality : equalities) {
                    matches &= document.getValue().containsKey((String) equality[0]) && Objects.equals(document.getValue().get(equality[0]), equality[1]);
                }
                if (matches) size++;
            }
        }
        return Tasks.forResult(new QuerySnapshot(size));
    }
}
