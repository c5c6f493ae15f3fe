/* Stand-in for Cloud Firestore's CollectionReference (see FirebaseFirestore). */
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null);
    }

    public DocumentReference document(String documentPath) {
        // This stub joins the paths unchecked, whereas Firestore throws IllegalArgumentException
        // when documentPath is empty or the result names no document.
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
