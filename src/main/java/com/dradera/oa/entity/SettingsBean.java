/*
 * Holds a push setting as two strings, a task push flag and an entry name, with plain accessors.
 * The flag's value is not checked here.
 */
package com.dradera.oa.entity;

/**
 * 推送设置
 */
public class SettingsBean {
	private String task_isPush;
    private String task_entryName;
	public String getTask_isPush() {
		return task_isPush;
	}
	public void setTask_isPush(String task_isPush) {
		this.task_isPush = task_isPush;
	}
	public String getTask_entryName() {
		return task_entryName;
	}
	public void setTask_entryName(String task_entryName) {
		this.task_entryName = task_entryName;
	}
}
