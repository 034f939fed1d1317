/*
 * Plain holder for the header result, kept as a string so codes are compared as text.
 */
package com.garrilix.androidwhipserpublish.vo;

/**
 * 返回数据的头部：{"result":"1"}，"1" 为成功，其它为错误码。
 */
public class ResultHeaderVo {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
