// Stand-in for React Native's ReadableArray (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** An array passed between Java and JS. */
public interface ReadableArray {
    /**
     * Only size and toArrayList exist here.
     */
    int size();

    /** The items as plain Java values: maps as HashMap, arrays as ArrayList, numbers as Double. */
    ArrayList<Object> toArrayList();
}
