// Stand-in for React Native's DeviceEventManagerModule (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import javax.annotation.Nullable;

public class DeviceEventManagerModule {

    /**
     * The JS module that receives device events. Obtained through getJSModule, each emit goes to
     * the emitters registered with ReactInstanceManager.addJSModuleListener.
     */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, @Nullable Object data);
    }
}
