/*
 * A runtime-retained annotation listing classes, readable through reflection while the program
 * runs.
 */
package io.tools.data.remote.client.queue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DependsOn {

	public abstract Class[] value();
}
