/*
 * Marker subtype of LifecycleAlias that adds no members of its own.
 */
package app.lifecycle.alias;

public interface ForLifecycleAlias extends LifecycleAlias {
}
