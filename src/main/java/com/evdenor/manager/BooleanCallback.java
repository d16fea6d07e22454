/*
 * Callback that reports with a single boolean whether an operation succeeded.
 */
package com.evdenor.manager;

public interface BooleanCallback {
	public void onComplete(boolean success);
}
