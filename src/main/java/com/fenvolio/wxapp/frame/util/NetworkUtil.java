/*
 * Works out the device's current connection as one of four int codes. It walks
 * ConnectivityManager's list of networks and returns on the first connected Wi-Fi or mobile entry.
 * isNetworkAvailable just checks that the code is not NO_NETWORK.
 */
package com.fenvolio.wxapp.frame.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/**
	 * 没有连接网络
	 */
	public static final int NO_NETWORK = 0;

	/**
	 * 移动网络
	 */
	public static final int MOBILE = 3;

	/**
	 * 移动网络wap
	 */
	public static final int MOBILE_WAP = 2;

	/**
	 * 无线网络wifi
	 */
	public static final int WIFI = 1;

	/**
	 * 获取当前网络的状态： 0：没有网络 1：WIFI网络2：wap网络3：net网络
	 * 
	 * @param context
	 * @return int
	 */
	public static int getNetworkType(Context context) {

	    // Returned only when no connected Wi-Fi or mobile entry is found.
	    int netType = NO_NETWORK;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
			if (networkInfos != null) {
				for (int i = 0; i < networkInfos.length; i++) {

					// Array order decides the result; connected networks of other types are
					// skipped.
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {

						NetworkInfo networkInfo = networkInfos[i];

						if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							return WIFI;
						} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							String extrainfo = networkInfo.getExtraInfo();
							// Extra info of cmwap or cmwap:gsm, in any letter case, gives
							// MOBILE_WAP; any other value, including null, gives MOBILE.
							if ("cmwap".equalsIgnoreCase(extrainfo) || "cmwap:gsm".equalsIgnoreCase(extrainfo)) {
								return MOBILE_WAP;
							} else {
								return MOBILE;
							}
						}
					}
				}
			}
        }
		return netType;
	}

	/**
	 * 检测网络是否可用.
	 * 
	 * @param context 应用上下文
	 * @return true网络可用 false网络不可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// True for WIFI, MOBILE_WAP and MOBILE alike.
		return getNetworkType(context) != NO_NETWORK;
	}
}
