/*
 * Holds one to-do category entry: order number, icon address, type, link, name, id, a use flag and
 * a count, each with a plain getter and setter. Because it is Serializable, it can be passed in an
 * Intent or Bundle as a Serializable extra.
 */
package com.dradera.oa.entity;

import java.io.Serializable;

/**
 * 待办类型消息
 */
public class BacklogCategoryBean implements Serializable {

	// 列表显号
	private int list_orderTag;
	// 图标地址
	private String list_srcHref;
	// 类型
	private String list_type;
	// 链接地址
	private String list_href;
	// 列表名称
	private String list_name;
	// 列表标号
	private int list_id;
	// 是否使用
	private String list_isUse;
	// 数量
	private int count;

	public String getList_type() {
		return list_type;
	}

	public void setList_type(String list_type) {
		this.list_type = list_type;
	}

	public int getList_orderTag() {
		return list_orderTag;
	}

	public void setList_orderTag(int list_orderTag) {
		this.list_orderTag = list_orderTag;
	}

	public int getList_id() {
		return list_id;
	}

	public void setList_id(int list_id) {
		this.list_id = list_id;
	}

	public String getList_srcHref() {
		return list_srcHref;
	}

	public void setList_srcHref(String list_srcHref) {
		this.list_srcHref = list_srcHref;
	}

	public String getList_href() {
		return list_href;
	}

	public void setList_href(String list_href) {
		this.list_href = list_href;
	}

	public String getList_name() {
		return list_name;
	}

	public void setList_name(String list_name) {
		this.list_name = list_name;
	}

	/**
	 * The use flag is kept as text, not a boolean, and its value is not checked here.
	 */
	public String getList_isUse() {
		return list_isUse;
	}

	public void setList_isUse(String list_isUse) {
		this.list_isUse = list_isUse;
	}

	/**
	 * The count is a primitive int, so it reads 0 when never set.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
