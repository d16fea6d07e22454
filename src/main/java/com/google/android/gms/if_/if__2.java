/*
 * Callback with no arguments, invoked through catch_ and class_.
 */
package com.google.android.gms.if_;

public interface if__2 {
    void do__5();
}
