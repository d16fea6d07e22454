/*
 * Static Parcel helpers: a boolean read from an int, a nullable Parcelable written behind a 0 or 1
 * flag, and an interface written as its binder.
 */
package com.google.android.do_;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/** Utility class for reading/writing from Parcel */
public class for_ {
  private static final ClassLoader do__5 = for_.class.getClassLoader();

  private for_() {}

  /**
   * Any nonzero int reads as true.
   */
  public static boolean do__5(Parcel p) {
    return p.readInt() != 0;
  }

  public static void do__6(Parcel p, Parcelable val) {
    if (val == null) {
      p.writeInt(0);
    } else {
      p.writeInt(1);
      val.writeToParcel(p, 0);
    }
  }

  public static void do__7(Parcel p, IInterface val) {
    if (val == null) {
      p.writeStrongBinder(null);
    } else {
      p.writeStrongBinder(val.asBinder());
    }
  }
}
