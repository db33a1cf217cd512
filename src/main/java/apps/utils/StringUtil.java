/*
 * Resolves the server endpoints, support email and web addresses the app uses by reading keys from
 * the raw resource R.raw.server, with a hard-coded default for each key. Every getter follows the
 * same path: build a fresh PropertiesUtil, load the raw file into it with initResRawPropFile, then
 * ask getPropsObj for one key with a fallback. Nothing is cached between calls, so each getter
 * reopens and parses the resource every time it runs. The methods differ only in key and default,
 * except getCurDeviceType, which reads a string resource instead.
 */
package apps.utils;

import android.content.Context;

import cn.talrolor.zefit2.mykronoz.R;

/**
 * Static-only holder; each method takes a Context because the properties file is loaded from the
 * app's resources through it.
 */
public class StringUtil {
	/**
	 * The two-argument getProperty returns the default only when the key is absent from the server
	 * file; a key present with an empty value comes back as an empty string, not as the default.
	 */
	public static String getLoginStr(Context ct){
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.login.address", "http://app.fitness-service.example/sport/api/login");
		return url;
	} 
	
	/**
	 * Registration endpoint; getUploadImgStr falls back to this same default, so without their
	 * keys both resolve to one address.
	 */
	public static String getRegStr(Context ct){
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.reg.address", "http://app.fitness-service.example/sport/api/reg_for_france");
		return url;
	}
	
	/**
	 * The default here is the target "set" address, which is also the default for the inactivity,
	 * goal, sleep-goal and both sync-switch getters, so those features reach one endpoint unless
	 * the server file gives each key its own value.
	 */
	public static String getSetSleepStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.set_sleeptime",
				"http://app.fitness-service.example/appscomm/api/sport-info/target/set");
		return url;
	}
	
	public static String getSetInactivityStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.set_stay_remind", "http://app.fitness-service.example/appscomm/api/sport-info/target/set");
		return url;
	}
	
	/**
	 * Read-side counterpart of getSetInactivityStr; its default is the target base path ending in
	 * a slash, the same one used by the goal, sleep, notification-switch and firmware-download
	 * getters.
	 */
	public static String getInactivityStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.get_stay_remind", "http://app.fitness-service.example/appscomm/api/sport-info/target/");
		return url;
	}
	
	
	/**
	 * Base path for user images, with no trailing slash in the default.
	 */
	public static String getRegImgUrlStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.imgpath",
				"http://app.fitness-service.example/sportimg/user");
		
		return url;
	}
	
	/**
	 * Reads its own key, server.uploadimg, but shares its fallback with getRegStr.
	 */
	public static String getUploadImgStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.uploadimg",
				"http://app.fitness-service.example/sport/api/reg_for_france");
		return url;
	}

	/**
	 * Endpoint for saving profile details, read from key server.set.userinfo.
	 */
	public static String getSetUserInfoStr(Context ct){
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.set.userinfo", "http://app.fitness-service.example/sport/api/set_user_info");
		return url;
	} 
	
	public static String getModifyPassStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.modify.password",
				"http://app.fitness-service.example/sport/api/modify_password");
		return url;
	}
	
	public static String getCheckBindStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.bind.check",
				"127.0.0.1");
		return url;
	}

	/**
	 * Bind and unbind use separate keys and separate defaults, so each can be overridden alone in
	 * the server file.
	 */
	public static String getBindStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.bind.bind",
				"http://app.fitness-service.example/sport/api/device_bind");
		return url;
	}
	
	public static String getUnBindStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.bind.unbind",
				"http://app.fitness-service.example/sport/api/device_unbind");
		return url;
	}
	
	public static String getUploadFwVerStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.uploadFwVer",
				"127.0.0.1");
		return url;
	}
	
	/**
	 * Firmware information lookup, under the common API root rather than the sport or appscomm
	 * roots used elsewhere.
	 */
	public static String getCheckFirewareStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.fireware.check",
				 "http://app.fitness-service.example/common/api/get_firmware_info");
		return url;
	}
	
	public static String getDownloadFwVerStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.downloadFwVer",
		"http://app.fitness-service.example/appscomm/api/sport-info/target/");
		return url;
	}
	
	/**
	 * Password-recovery endpoint, separate from getModifyPassStr, which changes a known password.
	 */
	public static String getForgotPassStr(Context ct){
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.forgotpwd.address", "http://app.fitness-service.example/sport/api/forgot_passwd");
		return url;
	}
	
	/**
	 * Goal read and write use separate keys; their defaults differ only by the trailing "set"
	 * segment.
	 */
	public static String getGogalStr(Context ct){
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.goal.get", "http://app.fitness-service.example/appscomm/api/sport-info/target/");
		return url;
	}
	
	public static String getSetGogalStr(Context ct){
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.goal.set", "http://app.fitness-service.example/appscomm/api/sport-info/target/set");
		return url;
	}
	
	public static String getSleepStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.get_sleeptime", "http://app.fitness-service.example/appscomm/api/sport-info/target/");
		return url;
	}
	
	public static String getSetSleepGogalStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.upload_sleepgoal", "http://app.fitness-service.example/appscomm/api/sport-info/target/set");
		return url;
	}

	/**
	 * The notification-switch get and set defaults are identical, so only the key distinguishes
	 * them.
	 */
	public static String getNotiSwitchStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.get_notisw", "http://app.fitness-service.example/appscomm/api/sport-info/target/");
		return url;
	}
	
	public static String getSetNotiSwitchStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.set_notisw", "http://app.fitness-service.example/appscomm/api/sport-info/target/");
		return url;
	}
	
	public static String getTokenStr(Context ct){
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.access.token", "http://app.fitness-service.example/appscomm/api/token");
		return url;
	}
	
	/**
	 * Both sync-switch getters fall back to the same "set" address.
	 */
	public static String getSyncSwitchStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.get_syncsw", "http://app.fitness-service.example/appscomm/api/sport-info/target/set");
		return url;
	}
	
	public static String getSetSyncSwitchStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.set_syncsw", "http://app.fitness-service.example/appscomm/api/sport-info/target/set");
		return url;
	}
	
	/**
	 * The four reminder getters point at a host separate from the rest of the API.
	 */
	public static String getRemindStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.remind.get",
				"http://remind.fitness-partner.example/sport/api/get_remind_info");
		return url;
	}
	
	public static String getAddRemindStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.remind.add",
				"http://remind.fitness-partner.example/sport/api/add_remind_info");
		return url;
	}
	
	public static String getDelRemindStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.remind.del",
				"http://remind.fitness-partner.example/sport/api/delete_remind_info");
		return url;
	}
	
	public static String getModRemindStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.remind.mod",
				"http://remind.fitness-partner.example/sport/api/modify_remind_status");
		return url;
	}
	
	/**
	 * Returns a web page address for the terms of service, not an API endpoint.
	 */
	public static String getServiceAddressStr(Context ct){
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.terms.service.address", "http://www.fitness-vendor.example/credits-legal-mentions/");
		return url;
	}
	
	public static String getSportDataStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.get.sport.data", "http://app.fitness-service.example/sport/api/get_sport_total");
		return url;
	}
	
	public static String getSleepDataStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.get.sleep.total.data", "http://app.fitness-service.example/appscomm/api/sleep/total");
		return url;
	}
	
	/**
	 * This default names an explicit port, 8000, and a different path root than the other upload
	 * getter.
	 */
	public static String getUploadSportDataStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.upload.sport.data", "http://app.fitness-service.example:8000/comm/api/sportdataupload");
		return url;
	}
	
	public static String getUploadSleepDataStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.upload.sleep.data", "http://app.fitness-service.example/appscomm/api/sleep/record/upload");
		return url;
	}
	
	/**
	 * Returns an email address, not a URL, even though it is held in a variable named url.
	 */
	public static String getEmailStr(Context ct) {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.support.email", "support@fitness-vendor.example");
		return url;
	}
	
	/**
	 * Reads the R.string.zefit2 string through the Context's Resources rather than from the server
	 * properties file.
	 */
	public static String getCurDeviceType(Context ct, String Sn){
		String bindDeviceType = ct.getResources().getString(R.string.zefit2);
		
		return bindDeviceType;
	}
	
	/**
	 * Company website, read from the key spelled server.company.website.adress, which must match
	 * the spelling in the server file.
	 */
	public static String getCompanyWebStr(Context ct){
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(ct, R.raw.server);
		String url = pu.getPropsObj().getProperty("server.company.website.adress", "http://www.fitness-vendor.example");
		return url;
	}
	
}
