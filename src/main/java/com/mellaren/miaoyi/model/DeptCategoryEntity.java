/*
 * Serializable holder that pairs one lv1 string with an array of lv2 strings, through plain
 * getters and setters.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;

public class DeptCategoryEntity implements Serializable{
	String lv1;
	String[] lv2;

	public String getLv1() {
		return lv1;
	}

	public void setLv1(String lv1) {
		this.lv1 = lv1;
	}

	public String[] getLv2() {
		return lv2;
	}

	public void setLv2(String[] lv2) {
		this.lv2 = lv2;
	}

}
