/*
 * Plain holder of four strings: phone, ID card number, member card number and shop number. It has
 * getters and setters with no checks, so each field reads null until set.
 */
package cn.solletra.app.activity.model;

/**
 * Member card details kept temporarily while a card is being bound.
 */
public class CardInfo {
	private String phone;
	private String idCardNo;
	private String memberCardNo;
	private String shopNo;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getMemberCardNo() {
		return memberCardNo;
	}

	public void setMemberCardNo(String memberCardNo) {
		this.memberCardNo = memberCardNo;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}
}
