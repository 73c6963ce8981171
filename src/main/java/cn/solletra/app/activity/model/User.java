package cn.solletra.app.activity.model;

/**
 * Logged-in member as stored in preferences. status is "1" when logged in and "0" when not;
 * code holds the member card number, "-2" for no bound card or "-1" for an unregistered phone.
 */
public class User {
	private String phone;
	private String pwd;
	private String status;
	private String code;
	private String firstShopNo;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFirstShopNo() {
		return firstShopNo;
	}

	public void setFirstShopNo(String firstShopNo) {
		this.firstShopNo = firstShopNo;
	}
}
