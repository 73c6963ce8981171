/*
 * Mutable record of one goods item with its number, name, category, unit, prices, photo path,
 * promotion details, expiry data, coupon fields, rule text and schedule number. Every field is a
 * String read and written through plain getters and setters, with no validation and no link
 * between fields. Any field that is never set stays null.
 */
package cn.solletra.app.activity.model;

public class Goods {
	private String goodsNo; 
	private String goodsName; 
	private String categoryNo; 
	private String unit; 
	/**
	 * Prices are kept as text, so a caller has to parse them before doing any arithmetic, and
	 * nothing in this class checks their format.
	 */
	private String posterPrice; 
	private String memberPrice; 
	private String photoPath; 
	private String promotionType; 
	private String promotionDes; 
	/**
	 * The overdue flag and the expiry date are separate strings, and no setter here keeps them
	 * consistent with each other.
	 */
	private String overdueFlag; 
	private String expireDate; 
	private String couponCode; 
	/**
	 * A coupon code and a coupon number are stored side by side, and nothing in this class relates
	 * one to the other.
	 */
	private String couponNo; 
	private String couponPrice;

	private String ruleDescript;

    private String scheduleNo;

    public String getExpireDatePhase() {
        return expireDatePhase;
    }

    public void setExpireDatePhase(String expireDatePhase) {
        this.expireDatePhase = expireDatePhase;
    }

    /**
     * Declared after its accessors, which Java allows because the order of members in a class body
     * does not affect their use.
     */
    private String expireDatePhase;

    public String getCouponFlag() {
		return couponFlag;
	}

	public void setCouponFlag(String couponFlag) {
		this.couponFlag = couponFlag;
	}

	/**
	 * Stored as text rather than as a boolean, so callers compare it as a string, and null means
	 * it was never set.
	 */
	private String couponFlag;

	public String getRuleDescript() {
		return ruleDescript;
	}

	public void setRuleDescript(String ruleDescript) {
		this.ruleDescript = ruleDescript;
	}

	public String getCouponPrice() {
		return couponPrice;
	}
	
	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}
	
	public String getCouponCode() {
		return couponCode;
	}
	
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	
	public String getCouponNo() {
		return couponNo;
	}
	
	public void setCouponNo(String couponNo) {
		this.couponNo = couponNo;
	}
	
	public String getExpireDate() {
		return expireDate;
	}
	
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	
	public String getOverdueFlag() {
		return overdueFlag;
	}
	
	public void setOverdueFlag(String overdueFlag) {
		this.overdueFlag = overdueFlag;
	}
	
	public String getPhotoPath() {
		return photoPath;
	}
	
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	
	public String getGoodsNo() {
		return goodsNo;
	}
	
	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}
	
	public String getGoodsName() {
		return goodsName;
	}
	
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	public String getCategoryNo() {
		return categoryNo;
	}
	
	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public String getPosterPrice() {
		return posterPrice;
	}
	
	public void setPosterPrice(String posterPrice) {
		this.posterPrice = posterPrice;
	}
	
	public String getMemberPrice() {
		return memberPrice;
	}
	
	public void setMemberPrice(String memberPrice) {
		this.memberPrice = memberPrice;
	}
	
	public String getPromotionType() {
		return promotionType;
	}
	
	public void setPromotionType(String promotionType) {
		this.promotionType = promotionType;
	}
	
	public String getPromotionDes() {
		return promotionDes;
	}
	
	public void setPromotionDes(String promotionDes) {
		this.promotionDes = promotionDes;
	}

	public String getScheduleNo() {
		return scheduleNo;
	}

	public void setScheduleNo(String scheduleNo) {
		this.scheduleNo = scheduleNo;
	}
}
