/*
 * Immutable pair of an int status and the Date it was fetched, both set once in the constructor.
 */
package com.google.android.gms.internal.int_;

import java.util.Date;

final class ce {

    private int do__5;

    private Date if__4;

    ce(int status, Date fetchTime){
        this.do__5 = status;
        this.if__4 = fetchTime;
    }

    final int do__5() {
        return do__5;
    }

    final Date if__4() {
        return if__4;
    }

}
