/*
 * Compile-time constants for the build's debug flag, distribution channel, environment and version
 * code, and for the base URLs of the remote services. As static final primitives and Strings they
 * are inlined into the classes that read them, so changing one means recompiling those classes.
 */
package com.fenvolio.wxapp;

public final class AppConfig {

	/**
	 * 是否DEBUG模式
	 */
	 public static final boolean DEBUG = false;

	/**
	 * 包名
	 */
	public static final String PACKAGE_NAME = "com.fenvolio.wxapp";

	/**
	 * 渠道名称
	 */
	public static final String CHANNEL = "yingyongbao";

	/**
	 * 当前版本运行的环境
	 */
	public static final String ENVIRONMENT = "production";

	/**
	 * 版本号
	 */
	public static final int VERSION_CODE = 1;

	public static final String EMPTY_VALUE = "";
	public static final String MAIN_HOST = "http://i.m.edu-portal.example";
	/**
	 * These base URLs include a context path and no trailing slash.
	 */
	public static final String WEB_HOST = "http://web.edu-portal.example/hbhx-app-service";
	/**
	 * A bare domain with no scheme, unlike IM_HOST and the other http base URLs.
	 */
	public static final String IM_DOMAIN = "im-delect.messaging.example"; // IM服务器的域名
	// IM服务器地址
	public static final String IM_HOST = "http://i.im.messaging.example";
	public static final String SCHOOL_HOST = "http://school.edu-portal.example/edu-app-service";
	public static final String YUXIWANG_HOST = "http://web.edu-portal.example/yuxiwang_aixue";
	public static final String RECOMMEND_HOST = "http://item.edu-portal.example/recommendation-service";
}
