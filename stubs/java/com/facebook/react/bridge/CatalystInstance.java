// Stand-in for React Native's CatalystInstance (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The bridge of one React instance. It holds the native modules by name, records the scripts it
 * was asked to load (they must exist, but no JS runs here), and hands calls on JS modules to the
 * listeners registered with the instance manager.
 */
public class CatalystInstance {

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Map<Class<?>, List<Object>> mJSModuleListeners;
    private final List<String> mLoadedScripts = Collections.synchronizedList(new ArrayList<String>());

    public CatalystInstance(List<NativeModule> nativeModules, Map<Class<?>, List<Object>> jsModuleListeners) {
        for (NativeModule module : nativeModules) {
            mNativeModules.put(module.getName(), module);
        }
        mJSModuleListeners = jsModuleListeners;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        // Calls on the returned proxy go to the listeners registered for this interface and return
        // null, where React Native queues them for the JS module of that name; Object methods such
        // as hashCode run on the handler itself.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                List<Object> listeners;
                synchronized (mJSModuleListeners) {
                    List<Object> registered = mJSModuleListeners.get(jsInterface);
                    listeners = registered == null ? Collections.emptyList() : new ArrayList<>(registered);
                }
                for (Object listener : listeners) {
                    method.invoke(listener, args);
                }
                return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return (T) module;
            }
        }
        return null;
    }

    public @Nullable NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    /**
     * Calls a @ReactMethod the way the JS side does, by module and method name. Each Promise
     * parameter gets a new PromiseImpl, which is returned; the other parameters take args in order.
     */
    public @Nullable PromiseImpl callNativeMethod(String moduleName, String methodName, Object... args) throws Throwable {
        NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] callArgs = new Object[types.length];
            PromiseImpl promise = null;
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    promise = new PromiseImpl(null, null);
                    callArgs[i] = promise;
                } else {
                    callArgs[i] = args[next++];
                }
            }
            try {
                method.invoke(module, callArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return promise;
        }
        throw new IllegalArgumentException("No @ReactMethod " + methodName + " in " + moduleName);
    }

    public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        String assetPath = assetURL.startsWith("assets://") ? assetURL.substring("assets://".length()) : assetURL;
        try {
            // This only checks that the asset opens and ignores loadSynchronously; React Native
            // evaluates the bundle, but no script runs here.
            InputStream script = assetManager.open(assetPath);
            script.close();
        } catch (IOException e) {
            throw new RuntimeException("Unable to load script from assets: " + assetURL, e);
        }
        mLoadedScripts.add(assetURL);
    }

    public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        // This only checks that the file exists, where React Native evaluates the script it names.
        if (!new File(fileName).isFile()) {
            throw new RuntimeException("Unable to load script from file: " + fileName);
        }
        mLoadedScripts.add(sourceURL);
    }

    /** The source URLs of the scripts loaded so far, in load order. */
    public List<String> getLoadedScripts() {
        return new ArrayList<>(mLoadedScripts);
    }
}
