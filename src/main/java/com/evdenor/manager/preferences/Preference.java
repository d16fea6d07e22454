/*
 * Plain data holder with no checks: value is an untyped Object, so nothing here ties it to the
 * declared type. Keeping a STRING, NUMBER or BOOLEAN value consistent with type is left to the
 * code that sets it.
 */
package com.evdenor.manager.preferences;

/**
 * A declared user preference: its key, label, value type and value.
 */
public class Preference {

    public enum PreferenceType {
        STRING,
        NUMBER,
        BOOLEAN
    }

    private String key;
    private String label;
    private PreferenceType type;
    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PreferenceType getType() {
        return type;
    }

    public void setType(PreferenceType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
