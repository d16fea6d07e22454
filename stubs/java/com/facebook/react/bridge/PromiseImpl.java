// Stand-in for React Native's PromiseImpl (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

/**
 * Hands a resolved value to the resolve callback, and a rejection as a map with "code" and
 * "message" to the reject callback. The last outcome is also kept here so a caller can read it.
 */
public class PromiseImpl implements Promise {

    private final @Nullable Callback mResolve;
    private final @Nullable Callback mReject;
    private boolean mSettled;
    private boolean mRejected;
    private @Nullable Object mValue;
    private @Nullable String mCode;
    private @Nullable String mMessage;

    public PromiseImpl(@Nullable Callback resolve, @Nullable Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(@Nullable Object value) {
        // The outcome is recorded for isSettled and getValue, which React Native's PromiseImpl
        // lacks, and a later resolve or reject overwrites it.
        mSettled = true;
        mRejected = false;
        mValue = value;
        if (mResolve != null) {
            mResolve.invoke(value);
        }
    }

    @Override
    public void reject(String code, String message) {
        mSettled = true;
        mRejected = true;
        mCode = code;
        mMessage = message;
        WritableNativeMap error = new WritableNativeMap();
        error.putString("code", code);
        error.putString("message", message);
        mValue = error;
        if (mReject != null) {
            mReject.invoke(error);
        }
    }

    public boolean isSettled() {
        return mSettled;
    }

    public boolean isRejected() {
        return mRejected;
    }

    /** The resolved value, or the error map of a rejection. */
    public @Nullable Object getValue() {
        return mValue;
    }

    public @Nullable String getCode() {
        return mCode;
    }

    public @Nullable String getMessage() {
        return mMessage;
    }
}
