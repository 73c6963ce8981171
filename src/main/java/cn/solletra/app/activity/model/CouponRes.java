/*
 * Mutable holder for a result flag, a result message and a coupon number, all strings that stay
 * null until their setters run.
 */
package cn.solletra.app.activity.model;

public class CouponRes {
	private String resultFlag; 
	private String resultMesg; 
	private String couponNo; 
	
	public String getResultFlag() {
		return resultFlag;
	}
	public void setResultFlag(String resultFlag) {
		this.resultFlag = resultFlag;
	}
	public String getResultMesg() {
		return resultMesg;
	}
	public void setResultMesg(String resultMesg) {
		this.resultMesg = resultMesg;
	}
	public String getCouponNo() {
		return couponNo;
	}
	public void setCouponNo(String couponNo) {
		this.couponNo = couponNo;
	}
}
