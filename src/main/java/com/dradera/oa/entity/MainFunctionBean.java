/*
 * Serializable menu module holding a name, an order id, an id and a list of SubMenu entries, all
 * with plain accessors. The order id is a String, so ordering by it compares text unless parsed.
 */
package com.dradera.oa.entity;

import java.io.Serializable;
import java.util.List;

public class MainFunctionBean implements Serializable {

	/**
	 * 功能模块名称
	 */
	private String menuname;
	/**
	 * 功能模块排序id
	 */
	private String orderid;
	/**
	 * 功能模块id
	 */
	private String menuid;
	
	/**
	 * 子菜单列表
	 */
	private List<SubMenu> submenuList;
	
	public String getMenuname() {
		return menuname;
	}
	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getMenuid() {
		return menuid;
	}
	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}
	
	
	/**
	 * Returns the stored list itself, not a copy, and returns null until a list has been set.
	 */
	public List<SubMenu> getSubmenuList() {
		return submenuList;
	}
	public void setSubmenuList(List<SubMenu> submenuList) {
		this.submenuList = submenuList;
	}


	/**
	 * SubMenu is a non-static inner class, so each instance is created from an outer
	 * MainFunctionBean and holds a reference to it. Serializing a SubMenu also writes that outer
	 * object, which works only because both classes are Serializable.
	 */
	public class SubMenu implements Serializable {
		private String submenuname;
		private String menuimage;
		private String submenuid;
		private String href;
		private String suborderid;
		
		public String getSubmenuname() {
			return submenuname;
		}
		public void setSubmenuname(String submenuname) {
			this.submenuname = submenuname;
		}
		/**
		 * SubMenuListAdapter appends this path to the stored login "domain" to build the icon
		 * address. It is not used as a complete address.
		 */
		public String getMenuimage() {
			return menuimage;
		}
		public void setMenuimage(String menuimage) {
			this.menuimage = menuimage;
		}
		public String getSubmenuid() {
			return submenuid;
		}
		public void setSubmenuid(String submenuid) {
			this.submenuid = submenuid;
		}
		public String getHref() {
			return href;
		}
		public void setHref(String href) {
			this.href = href;
		}
		public String getSuborderid() {
			return suborderid;
		}
		public void setSuborderid(String suborderid) {
			this.suborderid = suborderid;
		}
		
	}
}
