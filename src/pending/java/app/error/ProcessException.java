/*
 * Final subclass of BaseError that declares no members of its own.
 */
package app.error;

public final class ProcessException extends BaseError {
}
