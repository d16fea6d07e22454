/*
 * Callback that receives an Exception; float_ is the entry shown holding one.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

public interface int_ {
    void do__7(@NonNull Exception exception);
}
