/*
 * Generic response envelope with a response code and message, an untyped payload, a total item
 * count and two raw lists, all mutable and unset until a setter runs.
 */
package cn.solletra.app.activity.model;

import java.util.List;

public class DataBean {
	/**
	 * NotificationService treats "-1" and "404" as failure codes, and it sets "404" itself when
	 * fetching throws.
	 */
	private String responseCode;
	/**
	 * 返回消息
	 */
	private String retMsg;

	/**
	 * Untyped payload that callers cast to the type they expect, as NotificationService casts it
	 * to Push once the response code is not a failure code.
	 */
	private Object obj;

	private int mtotalItemNum;

	private List mFirstlist;
	private List mSecList;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public int getMtotalItemNum() {
		return mtotalItemNum;
	}

	public void setMtotalItemNum(int mtotalItemNum) {
		this.mtotalItemNum = mtotalItemNum;
	}

	public List getmFirstlist() {
		return mFirstlist;
	}

	public void setmFirstlist(List mFirstlist) {
		this.mFirstlist = mFirstlist;
	}

	public List getmSecList() {
		return mSecList;
	}

	public void setmSecList(List mSecList) {
		this.mSecList = mSecList;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

}
