package com.google.android.gms.ads;

/**
 * Ad event listener whose callbacks do nothing by default.
 */
public class do__2 {
    /**
     * Subclasses override only the callbacks they need.
     */
    public void do__6() {
    }

    public void do__7(int errorCode) {
    }

    public void for__3() {
    }

    public void if__4() {
    }

    public void int__3() {
    }

    public void new__3() {
    }

    public void try__3() {
    }
}
