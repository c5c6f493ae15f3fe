/* Stand-in for Cloud Firestore's QuerySnapshot (see FirebaseFirestore). */
package com.google.firebase.firestore;

public class QuerySnapshot {
    private final int size;

    QuerySnapshot(int size) {
        this.size = size;
    }

    public int size() {
        return size;
    }
}
