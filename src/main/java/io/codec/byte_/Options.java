/*
 * Immutable holder of eleven values: a name, three int version parts, a count, five boolean flags
 * and a level, each set once by the constructor with no validation.
 */
package io.codec.byte_;

public class Options
{
    public final String name;
    public final int major;
    public final int minor;
    public final int patch;
    public final int count;
    public final boolean enabled;
    public final boolean hidden;
    public final boolean readOnly;
    public final boolean locked;
    public final int level;
    public final boolean strict;

    /**
     * Arguments are stored by position: provId becomes count, boolean1 enabled, deartifactify
     * hidden, boolean2 readOnly, valve level and extra strict.
     */
    public Options(String name, int major, int minor, int patch, int provId, boolean boolean1, boolean deartifactify, boolean boolean2, boolean locked, int valve, boolean extra)
    {
        this.name = name;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.count = provId;
        this.enabled = boolean1;
        this.hidden = deartifactify;
        this.readOnly = boolean2;
        this.locked = locked;
        this.level = valve;
        this.strict = extra;
    }
}
