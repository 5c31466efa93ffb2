/*
 * Holds one address-book entry as plain strings with getters and setters and no logic of its own.
 * It is Serializable so a whole entry can travel as an Intent extra, which is how
 * ContactsInfoActivity receives it. No serialVersionUID is declared, so Java derives one from the
 * class shape, and adding or removing a field makes older serialized copies fail to read.
 */
package com.dradera.oa.entity;

import java.io.Serializable;

/**
 * 通讯录联系人
 */
public class ContactEntity implements Serializable {
	/**
	 * Every field starts null and nothing checks or trims it; a getter returns exactly what its
	 * setter stored.
	 */
	private String name;
	private String namePinyin;
	private String dmpinyin;
	private String deptPinyin;
	private String sortLetters;
	private String department;
	private String position;
	private String tel;
	/**
	 * The detail screen dials and messages this number; tel and fax are only displayed.
	 */
	private String phone;
	/**
	 * Not read by the detail screen, which shows tel and phone instead.
	 */
	private String telNumber;
	private String fax;
	private String companyMail;
	/**
	 * Passed to ContactsTools.jumpToQQ; weixin is only displayed, since the WeChat jump takes no
	 * argument.
	 */
	private String qq;
	private String weixin;
	private String email;
	private String emailName;
	/**
	 * Kept as given and serialized along with every other field whenever the entry is put into an
	 * Intent.
	 */
	private String emailPwd;
	private String emailProtocol;
	private String address;
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public void setDmpinyin(String dmpinyin) {
		this.dmpinyin = dmpinyin;
	}

	public String getDeptPinyin() {
		return deptPinyin;
	}

	public void setDeptPinyin(String deptPinyin) {
		this.deptPinyin = deptPinyin;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getCompanyMail() {
		return companyMail;
	}

	public void setCompanyMail(String companyMail) {
		this.companyMail = companyMail;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailName() {
		return emailName;
	}

	public void setEmailName(String emailName) {
		this.emailName = emailName;
	}

	public String getEmailPwd() {
		return emailPwd;
	}

	public void setEmailPwd(String emailPwd) {
		this.emailPwd = emailPwd;
	}

	public String getEmailProtocol() {
		return emailProtocol;
	}

	public void setEmailProtocol(String emailProtocol) {
		this.emailProtocol = emailProtocol;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
