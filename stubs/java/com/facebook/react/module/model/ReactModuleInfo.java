// Stand-in for React Native's ReactModuleInfo (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.module.model;

/** What is known of a native module without building it. */
public class ReactModuleInfo {

    private final String mName;
    private final String mClassName;

    /**
     * Lacks React Native's override, eager-init and constants flags.
     */
    public ReactModuleInfo(String name, String className) {
        mName = name;
        mClassName = className;
    }

    public String name() {
        return mName;
    }

    public String className() {
        return mClassName;
    }
}
