/*
 * Plain holder for app configuration values. These cover server addresses, Android and iOS version
 * fields, the unit name, the login page image, the home icon and name, the SMS verification and
 * update reminder switches, and the account name the user typed. Every field is a String with a
 * getter and setter and no logic. The switch fields hold "0" or "1" as text, so callers must
 * compare strings. The class is not Serializable, so it cannot be put into an Intent as a
 * Serializable extra.
 */
package com.dradera.oa.entity;

/**
* 基础信息
*/

public class BaseInfoBean {

	/** 手机端管理平台后台地址 */
	private String app_user_acc_address;
	/** app名称 */
	private String app_version_name;
	/** android app版本 */
	private String app_version;
	/** android 版本代码 */
	private String app_version_num;
	/** 单位名称 */
	private String app_full_name_unit;
	private String app_homepage_name;
	/** 登录页图片 */
	private String app_loginpage_pic;
	/** app内置地址 */
	private String app_user_int_address;
	/** APP自动刷新的地址 */
	private String app_refresh_address;
	/** 短信验证码验证 0关闭，1开启 */
	private String app_smsverification;
	/** 是否开启APP更新提醒 0关闭，1开启 */
	private String app_update_reminder;
	/** 左上角首页图标链接 */
	private String app_homepage_icon;
	/** 强制下载app地址 */
	private String app_ios_refresh_address;
	/** iOS app最新版本 */
	private String app_ios_version_num;
	/** iOS app版本号 */
	private String app_ios_version;
	/** iOSapp发布时间 */
	private String app_ios_refresh_date;
	/** 用户输入的用户名/手机号 */
	private String mobileunm;

	/**
	 * Unlike the server-supplied settings beside it, this value is the user's own input. It is
	 * null until set.
	 */
	public String getMobileunm() {
		return mobileunm;
	}

	public void setMobileunm(String mobileunm) {
		this.mobileunm = mobileunm;
	}

	/**
	 * Returns the stored text unchanged: "0" for off, "1" for on, or null if never set. No other
	 * value is rejected.
	 */
	public String getApp_smsverification() {
		return app_smsverification;
	}

	public void setApp_smsverification(String app_smsverification) {
		this.app_smsverification = app_smsverification;
	}

	public String getApp_refresh_address() {
		return app_refresh_address;
	}

	public void setApp_refresh_address(String app_refresh_address) {
		this.app_refresh_address = app_refresh_address;
	}

	/**
	 * The version and the version code are separate String fields. Comparing versions numerically
	 * needs parsing by the caller, because as text "10" sorts before "9".
	 */
	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getApp_version_num() {
		return app_version_num;
	}

	public void setApp_version_num(String app_version_num) {
		this.app_version_num = app_version_num;
	}

	public String getApp_full_name_unit() {
		return app_full_name_unit;
	}

	public void setApp_full_name_unit(String app_full_name_unit) {
		this.app_full_name_unit = app_full_name_unit;
	}

	public String getApp_user_acc_address() {
		return app_user_acc_address;
	}

	public void setApp_user_acc_address(String app_user_acc_address) {
		this.app_user_acc_address = app_user_acc_address;
	}

	public String getApp_homepage_name() {
		return app_homepage_name;
	}

	public void setApp_homepage_name(String app_homepage_name) {
		this.app_homepage_name = app_homepage_name;
	}

	public String getApp_homepage_icon() {
		return app_homepage_icon;
	}

	public void setApp_homepage_icon(String app_homepage_icon) {
		this.app_homepage_icon = app_homepage_icon;
	}

	public String getApp_loginpage_pic() {
		return app_loginpage_pic;
	}

	public void setApp_loginpage_pic(String app_loginpage_pic) {
		this.app_loginpage_pic = app_loginpage_pic;
	}

	/**
	 * Holds "0" or "1" as text, like the SMS switch. Nothing here converts it to a boolean.
	 */
	public String getApp_update_reminder() {
		return app_update_reminder;
	}

	public void setApp_update_reminder(String app_update_reminder) {
		this.app_update_reminder = app_update_reminder;
	}

	public String getApp_user_int_address() {
		return app_user_int_address;
	}

	public void setApp_user_int_address(String app_user_int_address) {
		this.app_user_int_address = app_user_int_address;
	}

	/**
	 * Per its field comment, this holds the address for a forced app download, despite the ios in
	 * its name.
	 */
	public String getApp_ios_refresh_address() {
		return app_ios_refresh_address;
	}

	public void setApp_ios_refresh_address(String app_ios_refresh_address) {
		this.app_ios_refresh_address = app_ios_refresh_address;
	}

	public String getApp_ios_version_num() {
		return app_ios_version_num;
	}

	public void setApp_ios_version_num(String app_ios_version_num) {
		this.app_ios_version_num = app_ios_version_num;
	}

	public String getApp_ios_version() {
		return app_ios_version;
	}

	public void setApp_ios_version(String app_ios_version) {
		this.app_ios_version = app_ios_version;
	}

	public String getApp_ios_refresh_date() {
		return app_ios_refresh_date;
	}

	public void setApp_ios_refresh_date(String app_ios_refresh_date) {
		this.app_ios_refresh_date = app_ios_refresh_date;
	}

	public String getApp_version_name() {
		return app_version_name;
	}

	public void setApp_version_name(String app_version_name) {
		this.app_version_name = app_version_name;
	}
}
