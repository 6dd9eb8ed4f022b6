package com.valvalio.tcm;

public class Constants {
	/**
	 * 通讯录数据库改变对应的URI
	 */
	public static final String CONTENT_DATABASE_URI = "content://contact.change.database";
	public static final String GUANXI = "SECONDARY_PASSWORD_PLACEHOLDER";
	
	/**
	 * Constant false, so any branch guarded by it is compiled out.
	 */
	public static final boolean isSystemSherad = false;
	public static String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	public static String QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";
	public static String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
	public static String WEIXIN_APP_SECRET = "WEIXIN_APP_SECRET_PLACEHOLDER";
	
	public static String USER_AGENT = "TcmClient";
	/**
	 * Preference key; MainActivity keeps the process alive after a double back press only when its
	 * value is "1".
	 */
	public static String SET_EXIT_MSG_RECEIVE = "set_exit_msg_receive";
	/**
	 * Preference key; SystemUtil adds the notification sound only when its value is "1".
	 */
	public static String SET_MSG_PROMPT_TONE = "set_msg_prompt_tone";
}
