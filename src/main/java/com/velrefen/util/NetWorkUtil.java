/*
 * Reports the device's network state from ConnectivityManager as WIFI 1, CELLULAR_NETWORK 0 or
 * NONE_NETWORK -1. It also offers availability checks and the Wi-Fi IP as a dotted string.
 * isNetworkNormal combines getCurrentNetWork with isNetWorkAvailable.
 */
package com.velrefen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetWorkUtil {
	private static final String TAG = "NetWorkUtil";
	public final static int WIFI = 1;
	public final static int CELLULAR_NETWORK = 0;
	public final static int NONE_NETWORK = -1;
	
	public static int getCurrentNetWork(Context context){
		int type = NONE_NETWORK;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return NONE_NETWORK;
		}
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(null == networkInfo || !networkInfo.isConnected()){
            //无网络
            type = NONE_NETWORK;
        }else{
            // A connected network of any type other than mobile or Wi-Fi keeps the initial
            // NONE_NETWORK.
            int networkType = networkInfo.getType();
            if(networkType == ConnectivityManager.TYPE_MOBILE){
                //移动网络
                type = CELLULAR_NETWORK;
            }else if (networkType == ConnectivityManager.TYPE_WIFI) {
            	getIPAddress(context);
                type = WIFI;
            }
        }
		return type;
	}

	/**
	 * 检测wifi连接状态
	 * @param context
	 * @return
     */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectMgr != null) {
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			// Checks only the type of the active network, not whether it is connected.
			return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}
	
	/**
	 * 网络是否可用.
	 * @param context
	 * @return boolean
	 */
	 public static boolean isNetWorkAvailable(Context context) {  
	     ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);   
	     if (connectivity == null) {
			 return false;
		 }
	     NetworkInfo NetInfo = connectivity.getActiveNetworkInfo();   
	     // Uses isAvailable rather than isConnected, so this can be true while getCurrentNetWork
	     // returns NONE_NETWORK.
	     return NetInfo != null && NetInfo.isAvailable();
	 }

	/**
	 * 检查网络
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkNormal(Context context) {
		int net = getCurrentNetWork(context);
		// True only when the active network is both available and connected as mobile or Wi-Fi.
		if (isNetWorkAvailable(context) && (net == NetWorkUtil.WIFI || net == NetWorkUtil.CELLULAR_NETWORK)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 得到本机wifi ip地址
	 *
	 * @return ip地址
	 */
	public static String getIPAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
			// The int holds the address with its lowest byte first, so the low byte becomes the
			// first octet and the high byte the last.
			return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
		}
		// Without a WifiManager the result is an empty string.
		return "";
	}
}
