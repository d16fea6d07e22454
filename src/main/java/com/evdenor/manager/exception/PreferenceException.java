/*
 * Checked exception that carries only a message; callers must declare it or catch it.
 */
package com.evdenor.manager.exception;

/**
 * Thrown when a preference is declared or set with an invalid key, label, type or value.
 */
public class PreferenceException extends Exception {

    public PreferenceException(String message) {
        super(message);
    }
}
