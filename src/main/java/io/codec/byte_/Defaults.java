/*
 * Holds one shared constant, DEFAULT_NAME, whose value is null.
 */
package io.codec.byte_;

public class Defaults {

    public final static String DEFAULT_NAME = null;

}
