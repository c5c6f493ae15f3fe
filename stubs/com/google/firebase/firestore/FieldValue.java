/* Stand-in for Cloud Firestore's FieldValue: values worked out when a batch commits (see WriteBatch). */
package com.google.firebase.firestore;

import java.util.Date;

public abstract class FieldValue {
    abstract Object apply(Object current);

    static Object resolve(Object value, Object current) {
        return value instanceof FieldValue ? ((FieldValue) value).apply(current) : value;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            Object apply(Object current) {
                // Takes the device clock at commit, unlike Firestore, which writes the server's
                // time.
                return new Date();
            }
        };
    }

    public static FieldValue increment(long l) {
        return new FieldValue() {
            Object apply(Object current) {
                return current instanceof Number ? ((Number) current).longValue() + l : l;
            }
        };
    }
}
