/*
 * The type parameter lets each binder's bind take its own activity class directly.
 */
package club.daltelio.router;

import android.os.Bundle;

/**
 * Copies an activity's intent extras into its fields. Router finds the binder of an activity by
 * name: the activity's class name plus "$$Router".
 */
public interface ExtraBinder<T> {
    void bind(T target, Bundle extras);
}
