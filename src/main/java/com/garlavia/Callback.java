package com.garlavia;

/**
 * Generic result callback. Each subclass documents the order and types of the objects it expects.
 */
public interface Callback {
	void onFinished(Object... obj);
}
