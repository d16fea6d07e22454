// Stand-in for firebase-appindexing (com.google.firebase.appindexing), written from the project's callers.
package com.google.firebase.appindexing;

/**
 * A user action on app content: its type, the content's name and url.
 */
public interface Action {
}
