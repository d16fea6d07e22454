// Stand-in for firebase-appindexing (com.google.firebase.appindexing), written from the project's callers.
package com.google.firebase.appindexing;

/**
 * A piece of app content that can be added to the on-device index.
 */
public interface Indexable {
}
