/*
 * Immutable value holder pairing a package name and class name with a version string. The
 * constructor stores all three as given, without checks, so any of them can be null.
 */
package io.app.support;

/**
 * Holds a package name, class name and version
 */
public class ComponentInfo {

    private final String packageName;

    private final String className;

    private final String version;

    public ComponentInfo(String packageName,
                         String className,
                         String version) {
        this.packageName = packageName;
        this.className = className;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getVersion() {
        return version;
    }
}
