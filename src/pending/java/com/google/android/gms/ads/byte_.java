package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.alv;
import com.google.android.gms.internal.ads.aop;

/**
 * Public front for an {@link aop}; every call is forwarded to it.
 */
public final class byte_ {

  private final aop do__5;

  /**
   * @param context the enclosing {@link Context}
   */
  public byte_(Context context) {
    // The delegate is built before the null check, so a null context is passed to aop before the
    // check can throw.
    do__5 = new aop(context);
    Preconditions.checkNotNull(context, "Context cannot be null");
  }

  public final void do__5() {
    this.do__5.if__5();
  }

  /**
   * Sets the listener. A listener that is also an {@link alv} is registered as such too; a
   * {@code null} listener clears that registration.
   */
  public final void do__6(do__2 listener) {
    this.do__5.do__6(listener);
    // The listener is always handed to the delegate; this branch also registers it as an alv when
    // it is one.
    if (listener != null && listener instanceof alv) {
      this.do__5.do__9((alv) listener);
    } else if (listener == null) {
      // A non-null listener that is not an alv leaves any earlier alv registration in place.
      this.do__5.do__9(null);
    }
  }

  /**
   * Loads a new ad.
   *
   * @param adRequest contains the request data
   */
  @RequiresPermission("android.permission.INTERNET")
  public final void do__7(for_ adRequest) {
    // Only the request's internal aok is passed on.
    this.do__5.do__10(adRequest.do__5());
  }

  public final void do__8(com.google.android.gms.ads.reward.for_ rewardListener) {
    this.do__5.do__7(rewardListener);
  }

  public final void do__9(com.google.android.gms.ads.reward.if__2 rewardItemHolder) {
    this.do__5.do__8(rewardItemHolder);
  }

  public final void do__10(String userId) {
    this.do__5.do__11(userId);
  }

  /** Passes the given immersive mode on to the delegate. */
  public final void do__11(boolean immersiveMode) {
    // The immersiveMode argument is forwarded as given.
    this.do__5.do__12(immersiveMode);
  }

  public final Bundle if__4() {
    return this.do__5.do__5();
  }

  public final void if__5(boolean muted) {
    this.do__5.if__6(muted);
  }
}
