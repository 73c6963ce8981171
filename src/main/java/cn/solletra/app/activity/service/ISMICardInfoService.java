/*
 * Wraps the TelephonyManager obtained from the given Context in the constructor. It reads the
 * line-1 phone number and the subscriber ID (IMSI), and derives a carrier name from the leading
 * digits of that ID. getProvidersName works through getIMSI, so it needs the same phone-state
 * permission.
 */
package cn.solletra.app.activity.service;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ISMICardInfoService {

	private TelephonyManager telephonyManager;
	
	public ISMICardInfoService(Context context) {
		super();
		telephonyManager = ( TelephonyManager ) context.getSystemService( Context.TELEPHONY_SERVICE);
	}

	/**
	 * 取手机号码
	 * @return
	 */
	public String getNativePhoneNumber() {
		//***getLine1Number 方法的调用需要权限android.permission.READ_PHONE_STATE
		return telephonyManager.getLine1Number();
	}
	
	public String getProvidersName() {
		String ProvidersName = null;
		// IMSI（国际移动用户识别码）结构为 MCC+MNC+MSIN：
		// MCC：移动国家代码（中国的为460）；MNC：移动网络号码；MSIN：移动用户识别码。
		String IMSI = getIMSI();
		if (IMSI == null) {
			// 无SIM卡时无法识别运营商
			return ProvidersName;
		}
		// The prefixes are tested in order. An IMSI matching none of them leaves the name null,
		// the same result as having no SIM.
		if (IMSI.startsWith( "46000" ) || IMSI.startsWith( "46002" )) {
			// 中国移动 
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith( "46001" )) {
			// 中国联通 
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith( "46003" )) {
			// 中国电信 
			ProvidersName = "中国电信";
		} 
		return ProvidersName;
	}

	public String getIMSI() {
		//***getSubscriberId 方法的调用需要权限android.permission.READ_PHONE_STATE
		return telephonyManager.getSubscriberId();
	}
	
}
