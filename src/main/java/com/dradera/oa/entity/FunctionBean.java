/*
 * Pairs a MainFunctionBean with an int position. Both are set in the constructor and can be
 * replaced through setters. The menu reference is stored, not copied, so later changes to that
 * menu object show through this bean.
 */
package com.dradera.oa.entity;

public class FunctionBean {
	private MainFunctionBean mainFunctionBean;
	private int position;

	/***
	 * 创建一个新的实例 FunctionBean.
	 *
	 * @param mainFunctionBean
	 *            主菜单实体
	 * @param position
	 *            在当前子菜单中的位置
	 */
	public FunctionBean(MainFunctionBean mainFunctionBean, int position) {
		this.mainFunctionBean = mainFunctionBean;
		this.position = position;
	}

	public MainFunctionBean getMainFunctionBean() {
		return mainFunctionBean;
	}

	public void setMainFunctionBean(MainFunctionBean mainFunctionBean) {
		this.mainFunctionBean = mainFunctionBean;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
