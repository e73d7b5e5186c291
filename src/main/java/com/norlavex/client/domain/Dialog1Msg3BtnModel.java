/*
 * Holds the text for a prompt dialog: one tip message shown above three button labels, each a
 * plain string read and written through its own getter and setter, with no checks on null or empty
 * values.
 */
package com.norlavex.client.domain;

/**
 * 上下3个按钮的提示对话框<br>
 * <br>
 * 上方是提示, 下方是3个按钮
 */
public class Dialog1Msg3BtnModel {

	private String tips;

	private String btnStr1;

	private String btnStr2;

	private String btnStr3;

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getBtnStr1() {
		return btnStr1;
	}

	public void setBtnStr1(String btnStr1) {
		this.btnStr1 = btnStr1;
	}

	public String getBtnStr2() {
		return btnStr2;
	}

	public void setBtnStr2(String btnStr2) {
		this.btnStr2 = btnStr2;
	}

	public String getBtnStr3() {
		return btnStr3;
	}

	public void setBtnStr3(String btnStr3) {
		this.btnStr3 = btnStr3;
	}
}
