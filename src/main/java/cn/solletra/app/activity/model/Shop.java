/*
 * Serializable store record holding codes and names for the shop, city and province, plus the
 * address, a map parameter, opening hours, an image, a description, two phone numbers, four
 * instruction texts, a promotion flag and group, and an int status. Every field is mutable through
 * a plain getter and setter, and none is validated. Because all the fields are Strings or an int,
 * default Java serialization covers the whole object without custom handling.
 */
package cn.solletra.app.activity.model;

import java.io.Serializable;

public class Shop implements Serializable {
	/**
	 * A fixed UID lets data serialized before fields were added or removed still deserialize, with
	 * absent fields left at their defaults. Changing the value makes older serialized forms fail
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String shopNo;// 门店编码
	private String siteName;// 门店名称
	private String siteGroup; //门店组别
	/**
	 * Kept separate from siteGroup, so a shop can carry one group for general use and another for
	 * promotions.
	 */
	private String promoSiteGroup; // 优惠门店组别
    private String address;// 门店地址
    /**
     * The city and province are each kept as both a code and a name, set independently, so nothing
     * in this class stops the two from disagreeing.
     */
    private String cityNo;
    private String provinceNo;
    private String cityName;
    private String provinceName;
    /**
     * Opaque text passed to the Baidu map, which this class stores without parsing.
     */
    private String baiduMapParam;
	private String saleTime;// 营业时间
	private String siteImage;// 门店标志
	private String siteDescript;// 门店介绍
	private String customerServiceTel;// 客服电话
	private String groupPurchaseTel; // 团购电话
	private String regularBusIns; //常规业务说明
	private String deliveryIns; //快递业务说明
	private String couponPayIns; //优惠券支付说明
	private String mtcPayIns; //实体卡支付说明
	/**
	 * Held as a string rather than a boolean, so callers compare it as text, and null means it was
	 * never set.
	 */
	private String promoFlag; // 是否优惠门店

	/**
	 * A primitive int, so it reads 0 rather than null until it is set.
	 */
	private int status;
	 
	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityNo() {
		return cityNo;
	}

	public void setCityNo(String cityNo) {
		this.cityNo = cityNo;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getBaiduMapParam() {
		return baiduMapParam;
	}

	public void setBaiduMapParam(String baiduMapParam) {
		this.baiduMapParam = baiduMapParam;
	}
	
	
	public String getSiteGroup() {
		return siteGroup;
	}

	public void setSiteGroup(String siteGroup) {
		this.siteGroup = siteGroup;
	}

	public String getPromoSiteGroup() {
		return promoSiteGroup;
	}

	public void setPromoSiteGroup(String promoSiteGroup) {
		this.promoSiteGroup = promoSiteGroup;
	}

	public String getPromoFlag() {
		return promoFlag;
	}

	public void setPromoFlag(String promoFlag) {
		this.promoFlag = promoFlag;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSaleTime() {
		return saleTime;
	}

	public void setSaleTime(String saleTime) {
		this.saleTime = saleTime;
	}

	public String getSiteImage() {
		return siteImage;
	}

	public void setSiteImage(String siteImage) {
		this.siteImage = siteImage;
	}

	public String getSiteDescript() {
		return siteDescript;
	}

	public void setSiteDescript(String siteDescript) {
		this.siteDescript = siteDescript;
	}

	public String getCustomerServiceTel() {
		return customerServiceTel;
	}

	public void setCustomerServiceTel(String customerServiceTel) {
		this.customerServiceTel = customerServiceTel;
	}

	public String getGroupPurchaseTel() {
		return groupPurchaseTel;
	}

	public void setGroupPurchaseTel(String groupPurchaseTel) {
		this.groupPurchaseTel = groupPurchaseTel;
	}

	public String getRegularBusIns() {
		return regularBusIns;
	}

	public void setRegularBusIns(String regularBusIns) {
		this.regularBusIns = regularBusIns;
	}

	public String getDeliveryIns() {
		return deliveryIns;
	}

	public void setDeliveryIns(String deliveryIns) {
		this.deliveryIns = deliveryIns;
	}

	public String getCouponPayIns() {
		return couponPayIns;
	}

	public void setCouponPayIns(String couponPayIns) {
		this.couponPayIns = couponPayIns;
	}

	public String getMtcPayIns() {
		return mtcPayIns;
	}

	public void setMtcPayIns(String mtcPayIns) {
		this.mtcPayIns = mtcPayIns;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getProvinceNo() {
		return provinceNo;
	}

	public void setProvinceNo(String provinceNo) {
		this.provinceNo = provinceNo;
	}
}
