// Stand-in for React Native's ReactModuleInfoProvider (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.module.model;

import java.util.Map;

public interface ReactModuleInfoProvider {
    Map<String, ReactModuleInfo> getReactModuleInfos();
}
