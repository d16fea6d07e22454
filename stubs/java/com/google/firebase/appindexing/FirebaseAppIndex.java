// Stand-in for firebase-appindexing (com.google.firebase.appindexing), written from the project's callers.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * The on-device index of app content, kept in memory.
 */
public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private final List<Indexable> indexables = new ArrayList<>();

    public static synchronized FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    /** Adds the items to the index, replacing an item that is already there. */
    public synchronized Task<Void> update(Indexable... items) {
        for (Indexable item : items) {
            indexables.remove(item);
            indexables.add(item);
        }
        // This stub always returns an already-succeeded task; the library's update completes later
        // and can fail.
        return Tasks.forResult(null);
    }

}
