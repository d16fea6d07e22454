// Stand-in for React Native's WritableNativeArray (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/** Keeps what is pushed to it. Numbers are kept as Double, as JS holds them. */
public class WritableNativeArray implements WritableArray {

    final List<Object> mLocalArray = new ArrayList<>();

    @Override
    public int size() {
        return mLocalArray.size();
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> arrayList = new ArrayList<>();
        for (Object value : mLocalArray) {
            arrayList.add(WritableNativeMap.toJavaValue(value));
        }
        return arrayList;
    }

    @Override
    public void pushNull() {
        mLocalArray.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mLocalArray.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mLocalArray.add(value);
    }

    @Override
    public void pushInt(int value) {
        mLocalArray.add((double) value);
    }

    @Override
    public void pushString(@Nullable String value) {
        mLocalArray.add(value);
    }

    @Override
    public void pushArray(@Nullable WritableArray array) {
        // This keeps any WritableArray by reference, where React Native accepts only its native
        // array type.
        mLocalArray.add(array);
    }

    @Override
    public void pushMap(@Nullable WritableMap map) {
        mLocalArray.add(map);
    }

    @Override
    public String toString() {
        return mLocalArray.toString();
    }
}
