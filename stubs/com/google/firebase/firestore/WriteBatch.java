/* Stand-in for Cloud Firestore's WriteBatch: the writes that FirebaseFirestore.runBatch commits together. */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    public interface Function {
        void apply(WriteBatch batch);
    }

    interface Write {
        void apply(Map<String, Map<String, Object>> documents);
    }

    final List<Write> writes = new ArrayList<>();

    public WriteBatch set(DocumentReference documentRef, Map<String, Object> data, SetOptions options) {
        writes.add(documents -> {
            Map<String, Object> document = documents.get(documentRef.path);
            if (document == null || !options.merge) document = new HashMap<>();
            for (Map.Entry<String, Object> field : data.entrySet()) {
                // Merge is one level deep here; Firestore also merges fields inside nested maps.
                document.put(field.getKey(), FieldValue.resolve(field.getValue(), document.get(field.getKey())));
            }
            documents.put(documentRef.path, document);
        });
        return this;
    }

    /** Fails the whole batch when the document does not exist. */
    public WriteBatch update(DocumentReference documentRef, String field, Object value) {
        writes.add(documents -> {
            Map<String, Object> document = documents.get(documentRef.path);
            if (document == null) throw new IllegalStateException("NOT_FOUND: No document to update: " + documentRef.path);
            // The field name is a literal key here, where Firestore reads dots as a nested path.
            document.put(field, FieldValue.resolve(value, document.get(field)));
        });
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        writes.add(documents -> documents.remove(documentRef.path));
        return this;
    }
}
