/*
 * Bridges a Unity game and a host SDK. The game calls the *_SDK methods, and the SDK_* methods
 * pass results back through UnityPlayer.UnitySendMessage. Init_SDK is the only entry point that
 * does real work. It sends the package name, then reads the IMEI, the wlan0 MAC address, the CPU
 * serial from /proc/cpuinfo and the active network type into instance fields. Finally it joins
 * those four values into one "|"-separated string and sends it to the game. The fields must be
 * filled before _sendSystemInfoToClient runs, which the order of steps inside Init_SDK ensures.
 */
package com.solravik.windplaysdktoolnotification;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class windplaynotification {

	/**
	 * Static, so one list is shared by every instance; nothing in this class adds to it or reads
	 * it.
	 */
	public static ArrayList pushnoti=new ArrayList<Bundle>();
	/**
	 * Overwritten by RechargeURL_SDK; because it is static, the last URL set applies to every
	 * instance.
	 */
	public static String URL_STR = "http://pay.example/";
	public static String TGA="gjsSDK";
	/**
	 * The four device fields start as "" and are filled only by Init_SDK; _getMac can leave
	 * m_kMacAddress null, which the later string concatenation turns into the text "null".
	 */
	protected String m_kIMEI = "";
	protected String m_kMacAddress = "";
	protected String m_kCPUSerial = "";
	protected String m_kNetworkType = "";
	
	/**
	 * The four reads must finish before _sendSystemInfoToClient, which reads the fields directly
	 * rather than taking parameters; a null activity throws at the first call.
	 */
	public void Init_SDK(Activity activity) {
	    Log.e(TGA,"初始化SDK");
	    SDK_SetPackageName(activity.getPackageName());
	    m_kIMEI = _getIMEI(activity);
		m_kMacAddress = _getMac();
		m_kCPUSerial = _getCPUSerial();
		m_kNetworkType = _getNetworkType(activity);
		_sendSystemInfoToClient();
	}
	 
	public void RechargeURL_SDK(String url) {
		Log.e(TGA,"充值URL"+url);
		// The URL is stored as given, with no validation.
		URL_STR = url;
	}
	
	/**
	 * Like every other *_SDK method here except Init_SDK and RechargeURL_SDK, this only writes a
	 * log line and shows no UI.
	 */
	public void ShowLoginView_SDK() {
		Log.e(TGA,"显示sdk登陆框");
	}
	
	public void ShowUserCenter_SDK() {
		Log.e(TGA,"显示用户中心");
	}
	
	public void Logout_SDK() {
		Log.e(TGA,"注销SDK");
	}
	
	public void SetAccountUserInfo_SDK( String charid,  String palyerName,  String playerLevel,
			 String serverID,  String serverName) {
		Log.e(TGA,"设置游戏参数"+"charid:"+charid+"-palyerName:"+palyerName+"-playerLevel:"+playerLevel+"-serverID:"+
				serverID+"-serverName:"+serverName);
	}
	
	public void CreateRole_SDK( String charid,  String palyerName,  String serverID,
			 String serverName) {
		Log.e(TGA,"CreateRole_SDK:"+"charid:"+charid+"-palyerName:"+palyerName+"-serverID:"+serverID+
				"-serverName"+serverName+"*****-");
	}
	
	public void PlayerLevelUp_SDK( String charid,  String palyerName,  String playerLevel,
			 String serverID,  String serverName) {
		// Only the level is logged; the other four arguments are ignored.
		Log.e(TGA,"PlayerLevelUp_SDK:"+"playerLevel:"+playerLevel+"*****-");
	}
	
	public void RechargeFinished_SDK( String amount,  String orderNumber,  String orderDescription) {
		Log.e(TGA,"RechargeFinished_SDK:"+"amount:"+amount+"-orderNumber:"+orderNumber+"-orderDescription:"+
				orderDescription+"*****-");
	}
	
	public void ShowReChargeView_SDK( String chagrgeRate,  String defaultNum,  String isSuppartCard,
			 String cards,  String charid,  String palyerName,  String serverID) {
		Log.e(TGA,"充值界面调用"+chagrgeRate+"-----"+defaultNum+"-----"+isSuppartCard+"-----"+cards+"-----"+charid
				+"----"+palyerName+"-----"+serverID);
	}
	
	public void Exit_SDK() {
		Log.e(TGA,"SDK的退出框");
	}
	
/*回调游戏函数*/
	public void SDK_InitFinish_CallBack() {
		Log.e(TGA,"sdk初始化完成后回调游戏接");
	    // Each callback addresses the game object by a fixed name, and the second argument must
	    // match a method name on that object; an empty string is sent when there is no payload.
	    UnityPlayer.UnitySendMessage("SolravikSdkObject", "SDK_InitFinish_CallBack", "");
	}
	
    public void SDK_SetPackageName(String packageName) {
		Log.e(TGA,"sdk回调游戏设置包名packageName :"+packageName);
        UnityPlayer.UnitySendMessage("SolravikSdkObject", "SDK_SetPackageName", packageName);
    }
	
	public void SDK_LoginSuccess_CallBack(String sdkUid) {
		Log.e(TGA,"sdk登录成功后回调接口sdkUid:"+sdkUid);
		UnityPlayer.UnitySendMessage("SolravikSdkObject", "SDK_LoginSuccess_CallBack", sdkUid);
	}
	
	public void SDK_LoginDefeat_CallBack() {
		Log.e(TGA,"SDK登陆失败后回调游戏的接口");
		UnityPlayer.UnitySendMessage("SolravikSdkObject", "SDK_LoginDefeat_CallBack", "");
	}
	
	public void SDK_Logout_CallBack() {
		Log.e(TGA,"sdk注销成功后回调游戏的接口");
		UnityPlayer.UnitySendMessage("SolravikSdkObject", "SDK_Logout_CallBack", "");
	}
	
	/**
	 * Static twin of SDK_Logout_CallBack that sends the same message, usable without an instance.
	 */
	public static void SDKLogoutCallBack() {
		Log.e(TGA,"sdk注销成功后回调游戏的接口");
		UnityPlayer.UnitySendMessage("SolravikSdkObject", "SDK_Logout_CallBack", "");
	}
	
	public void SDK_GameExit() {
		Log.e(TGA,"游戏里面的退出键退出");
		UnityPlayer.UnitySendMessage("SolravikSdkObject", "SDK_GameExit", "");
	}
	
	/**
     * sdk提供给游戏的接口，获取设备唯一标识
     */
    protected void _sendSystemInfoToClient(){
		// With MAC "m", serial "s", IMEI "i" and a Wi-Fi connection, the string is
		// "MAC=m|CPU_SERIAL=s|IMEI=i|NETWORKTYPE=WIFI".
		String kSystemInfo = "MAC=" + m_kMacAddress + "|CPU_SERIAL=" + m_kCPUSerial + "|IMEI=" + m_kIMEI + "|NETWORKTYPE=" + m_kNetworkType;
		Log.e("Unity", "kSystemInfo = " + kSystemInfo);
        // This message targets "SolraVikSDKTool", not the "SolravikSdkObject" used by the other
        // callbacks.
        UnityPlayer.UnitySendMessage("SolraVikSDKTool", "SetSystemInfo_CallBack", kSystemInfo);
    }
    /**
     * 获取CPU序列号
     */
    protected String  _getCPUSerial(){
    	// cpuAddress keeps its default when no line contains "Serial", when the output ends early,
    	// or when any exception is caught.
    	String str ="", strCPU="", cpuAddress="0000000000000000";
    	try{
    		Process pp =Runtime.getRuntime().exec("cat /proc/cpuinfo");
    		int cnt =1;
    		InputStreamReader ir= new InputStreamReader(pp.getInputStream());
    		LineNumberReader input=new LineNumberReader(ir);
    		// cnt starts at 1 and cnt++<100 compares before incrementing, so at most 99 lines are
    		// read; the loop also ends at end of stream.
    		for(;cnt++<100;){
    			if((str= input.readLine())!= null){
    				if(str.indexOf("Serial")>-1){
    					// Takes everything after the first colon and trims it, so "Serial\t\t:
    					// 00ab12" becomes "00ab12".
    					strCPU=str.substring(str.indexOf(":")+1, str.length());
    					cpuAddress = strCPU.trim();
    					break;
    				}
    			}else
    			{
    				break;  
    			}
    		}
    		input.close();
    		// Closing the reader and destroying the process releases the child process started for
    		// cat.
    		pp.destroy();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return cpuAddress;
    }
    
    
    protected String _getIMEI(Activity activity) {
		 TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		 // Returns "" when the telephony service is unavailable or the device id may not be read;
		 // otherwise getDeviceId's result is returned as given.
		 if (tm == null) {
			return "";
		 }
		 try {
			return tm.getDeviceId();
		 } catch (SecurityException e) {
			return "";
		 }
	}
    
  protected String _getMac() {
      // str starts as "" only so that the null != str test passes on the first pass.
      String str = "";  
      String macSerial = null;  
      try {  
          Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");  
          InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
          LineNumberReader input = new LineNumberReader(ir);  
            
          // The loop runs at most once: the first line is trimmed and kept, or readLine returns
          // null and the loop ends, leaving macSerial null; an IOException also leaves it null.
          for (; null != str;) {  
              str = input.readLine();  
              if (str != null) {  
                  macSerial = str.trim();// 去空格  
                  break;  
              }  
          }  
          input.close();
          pp.destroy();
      } catch (IOException ex) {  
          ex.printStackTrace();  
      }  
      return macSerial;  
}
  
  public String _getNetworkType(Activity activity){
   	String strNetworkType = "";
 
    ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The result of getSystemService is used without a null check.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // With no active network, or one that is not connected, the result is "".
    if (networkInfo != null && networkInfo.isConnected()) 
    { 
            // Only WIFI and MOBILE get a label; any other connection type falls to the else branch
            // and gives "".
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
            	strNetworkType = "WIFI";
            }
            else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
              
            	String _strSubTypeName = networkInfo.getSubtypeName();
            	Log.e("Unity", "Network getSubtypeName : " + _strSubTypeName);
            	 
               	int networkType = networkInfo.getSubtype();
               	// Known subtypes map to fixed labels, and several cases share one label: HSPA and
               	// EVDO_B both give the EVDO B label, and HSDPA and HSUPA both give the HSDPA
               	// label.
               	switch (networkType) {
                  case TelephonyManager.NETWORK_TYPE_GPRS:
                      strNetworkType = "GPRS （联通2g）";
                      break;
                  case TelephonyManager.NETWORK_TYPE_EDGE:
                      strNetworkType = "EDGE（移动2g）";
                      break;
                  case TelephonyManager.NETWORK_TYPE_UMTS:
                      strNetworkType = "UMTS（联通3g）";
                      break;
                  case TelephonyManager.NETWORK_TYPE_CDMA:
                      strNetworkType = "CDMA （电信2g）";
                      break;
                  case TelephonyManager.NETWORK_TYPE_EVDO_0:
                      strNetworkType = "EVDO 版本0.（电信3g）";
                      break;
                  case TelephonyManager.NETWORK_TYPE_EVDO_A:
                      strNetworkType = "EVDO 版本A.（电信3g）";
                      break;
                  case TelephonyManager.NETWORK_TYPE_1xRTT:
                  case TelephonyManager.NETWORK_TYPE_IDEN:
                      strNetworkType = "2G";
                      break;
                  case TelephonyManager.NETWORK_TYPE_HSDPA:
                  case TelephonyManager.NETWORK_TYPE_HSUPA:
                      strNetworkType = "HSDPA（联通3g）";
                      break;
                  case TelephonyManager.NETWORK_TYPE_HSPA:
                  case TelephonyManager.NETWORK_TYPE_EVDO_B:
                      strNetworkType = "EVDO 版本B.（电信3g）";
                      break;
                  case TelephonyManager.NETWORK_TYPE_LTE:
                      strNetworkType = "4G";
                      break;
                  case TelephonyManager.NETWORK_TYPE_EHRPD:
                  case TelephonyManager.NETWORK_TYPE_HSPAP:
                      strNetworkType = "3G";
                      break;
                  default:
                      // For an unlisted subtype, the subtype name is compared case-insensitively
                      // with three names; any other name is returned unchanged, so "NR" stays
                      // "NR".
                      if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")) {
                          strNetworkType = "TD-SCDMA（移动3g）";
                      } else if (_strSubTypeName.equalsIgnoreCase("WCDMA")) {
                          strNetworkType = "WCDMA(联通3g）";
                      } else if (_strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                          strNetworkType = "CDMA2000（电信3g）";
                      } else {
                          strNetworkType = _strSubTypeName;
                      }
                          
                      break;
              }
               	Log.e("Unity", "Network getSubtype : " + Integer.valueOf(networkType).toString()); 

          } 
         else
         {
        	 strNetworkType = "";
         }
     }
     else
     {
    	 strNetworkType = "";
     }

     Log.e("Unity", "Network Type : " + strNetworkType); 
     
      return strNetworkType;
  }

	
	/**
	 * The class does not extend Activity, so this is not an Android lifecycle override, and its
	 * body is empty.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
	}
	
	
}
