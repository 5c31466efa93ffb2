/*
 * Cannot change once built, and data is untyped, so each receiver casts it according to the action
 * it checks.
 */
package com.dradera.oa.entity;

/**
 * An EventBus message: the action code (see EventBusAction) and its data.
 */
public class EventBusBean {
	private final int action;
	private final Object data;

	public EventBusBean(int action, Object data) {
		this.action = action;
		this.data = data;
	}

	public int getAction() {
		return action;
	}

	public Object getData() {
		return data;
	}
}
