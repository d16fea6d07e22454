package io.app.support;

/**
 * Unchecked exception carrying a message
 */
public class LibraryException extends RuntimeException {

    /**
     * The message is passed unchanged to RuntimeException.
     */
    public LibraryException(String message) {
        super(message);
    }
}
