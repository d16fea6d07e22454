package app.lifecycle.alias;

/**
 * Marker type of the lifecycle aliases; its subtypes mark the kinds.
 */
public interface LifecycleAlias {
}
