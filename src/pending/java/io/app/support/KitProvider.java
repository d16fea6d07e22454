package io.app.support;

import java.util.Collection;

/**
 * A provider of {@link Kit}s.
 */
public interface KitProvider {

    /**
     * Returns a collection containing {@code Kit}s
     *
     * @return {@link Collection} containing {@code Kit} object instances
     */
    Collection<? extends Kit> getKits();
}
