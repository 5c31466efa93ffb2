/*
 * Holds one shortcut entry: id, link, name, use flag, icon address and order tag, all as Strings
 * with plain getters and setters. The order tag is text, so sorting on it directly compares
 * strings, and "10" comes before "9" unless the value is parsed.
 */
package com.dradera.oa.entity;

/**
 * 快捷入口
 */
public class FastBean {
	/**
	 * This field is spelled ist_start_id, unlike the other list_start_ fields, and its accessors
	 * keep the same spelling. Code that maps by field or accessor name must use it exactly.
	 */
	private String ist_start_id;
	private String list_start_href;
	private String list_start_name;
	private String list_start_isUse;
	private String list_start_srcHref;
	private String list_start_orderTag;

	public String getIst_start_id() {
		return ist_start_id;
	}

	public void setIst_start_id(String ist_start_id) {
		this.ist_start_id = ist_start_id;
	}

	public String getList_start_href() {
		return list_start_href;
	}

	public void setList_start_href(String list_start_href) {
		this.list_start_href = list_start_href;
	}

	public String getList_start_name() {
		return list_start_name;
	}

	public void setList_start_name(String list_start_name) {
		this.list_start_name = list_start_name;
	}

	public String getList_start_isUse() {
		return list_start_isUse;
	}

	public void setList_start_isUse(String list_start_isUse) {
		this.list_start_isUse = list_start_isUse;
	}

	public String getList_start_srcHref() {
		return list_start_srcHref;
	}

	public void setList_start_srcHref(String list_start_srcHref) {
		this.list_start_srcHref = list_start_srcHref;
	}

	public String getList_start_orderTag() {
		return list_start_orderTag;
	}

	public void setList_start_orderTag(String list_start_orderTag) {
		this.list_start_orderTag = list_start_orderTag;
	}
}
