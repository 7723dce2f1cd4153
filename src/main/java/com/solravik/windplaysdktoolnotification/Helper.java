/*
 * Static utilities for the SDK side, each working on its own. They cover an MD5 hex digest, a JSON
 * POST, JSON encoding and decoding through one shared Jackson ObjectMapper, and key-sorted
 * concatenation of sign data. The rest handle URL encoding, manifest meta-data lookup, a Unity
 * logout callback and a centered toast.
 */
package com.solravik.windplaysdktoolnotification;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class Helper {
	/**
	 * Every Log call in this class uses this as its tag.
	 */
	public static String TGA = "";
	/**
	 * JSON数据映射
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();
	
	/**
	 * Hashes the UTF-8 bytes of str into 16 MD5 bytes and returns them as 32 lowercase hex
	 * characters. The process exits if MD5 is not available.
	 */
	public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Integer.toHexString drops leading zeros, so a single digit is padded. For example,
            // 0x0a gives "a" and is appended as "0a", which keeps every byte at two characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }
	
	/**
	 * Sends jsonBody as UTF-8 with a JSON content type on a new client for each call.
	 * Expect-continue is turned off, so the body goes out at once. The response entity is returned
	 * unread whatever the status code, and null comes back after an encoding or I/O failure.
	 */
	public static HttpEntity MyHttpPost(String url , String jsonBody) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			HttpEntity requestEntity = new ByteArrayEntity(jsonBody.getBytes("UTF-8"));
			httpPost.setEntity(requestEntity);
			HttpResponse response = httpClient.execute(httpPost);
			return response.getEntity();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * 生成map
	 * @param map
	 * @param key
	 * @param values
	 * @return
	 */
	public static  Map<String, Object>  Createmap (Map<String, Object> map, String key, Object values)
	{
		// The passed map is changed in place and returned, so calls can be chained.
		map.put(key, values);
		return map;
	}
	
	/**
	 * 调用obj JSON解析
	 * @param json json字符串
	 * @param clazz 具体的对像类型
	 * @return
	 * @throws Exception 
	 */
	public static  Object decodeJson(String json, Class clazz)throws Exception
	{
		try {
			// Any Jackson parse or mapping error is rethrown unchanged to the caller, and the same
			// holds for decode and encodeJson below.
			return objectMapper.readValue(json, clazz);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * JSON字符串转换成JAVA对像
	 * @param json json字符串
	 * @param t 目标类型
	 * @return
	 */
	public static Object decode(String json, TypeReference<?> t)throws Exception
	{
		try {
			return objectMapper.readValue(json, t);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * JAVA对像转换成JSON字符串
	 * @param object 其它JAVA对像
	 * @return JSON字符串
	 */
	public static String encodeJson(Object object)throws Exception
	{
		try {
			return objectMapper.writeValueAsString(object);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 按键排序拼接签名字符串
	 * @param signData
	 * @return
	 */
	public static String getSignData(Map signData ) {
		// Sorts the keys in natural String order and appends each one as key=value with no
		// separator, turning null values into an empty string. For example, {b=2, a=1} gives
		// "a=1b=2". The keys must be Strings for the sort and the cast.
		StringBuffer signMsg = new StringBuffer();
		List keys = new ArrayList(signData.keySet());
		Collections.sort(keys);
		String key = null;
		String value = null;
		for (int i = 0; i < keys.size(); i++) {
			key = (String) keys.get(i);
			value = signData.get(key) ==null?"":signData.get(key).toString();
			if (value != null) {
				signMsg.append(key + "=" + value
						);
			} else {
				signMsg.append(key + "=");
			}
		}
		return signMsg.toString();
	}
	
	public static String urlEncode(final String data) {
		// Uses form encoding in UTF-8, which turns a space into '+'. If encoding throws, the input
		// is returned unchanged.
		String returnData = data;
		try {
			returnData = URLEncoder.encode(data, "UTF-8");
		} catch (Exception e) {
		}
		return returnData;
	}
	
	/**
	 * Reads a string meta-data value from the manifest and drops its first character, so "x123"
	 * becomes "123". For the name solravikSDKNotifyAddress the value is then prefixed with
	 * windplaynotification.URL_STR.
	 */
	public static String  get_META_DATA_By_Name(String name,Activity activity){
		String   result ="";
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			result=appInfo.metaData.getString(name);
			result = result.substring(1);
		} catch (NameNotFoundException e1) {
			Log.e(Helper.TGA, "");
			e1.printStackTrace();
		}
		Log.e(Helper.TGA, ""+name+"\ufffd\ufffd"+result);
		if(name.equals("solravikSDKNotifyAddress"))
		{
			result =windplaynotification.URL_STR+result;
		}
		
		return result;
	}
	
	/**
	 * Does the same lookup as the Activity overload, but through an Application, for callers
	 * without an activity.
	 */
	public static String  get_META_DATA_By_Name(String name,Application application){
		String   result ="";
		try {
			ApplicationInfo appInfo = application.getPackageManager()
					.getApplicationInfo(application.getPackageName(),
							PackageManager.GET_META_DATA);
			result=appInfo.metaData.getString(name);
			result = result.substring(1);
		} catch (NameNotFoundException e1) {
			Log.e(Helper.TGA, "");
			e1.printStackTrace();
		}
		Log.e(Helper.TGA, ""+name+"\ufffd\ufffd"+result);
		if(name.equals("solravikSDKNotifyAddress"))
		{
			result =windplaynotification.URL_STR+result;
		}
		
		return result;
	}
	
	
	//注销回调
	public static void SDK_Logout_CallBack(){
		Log.e(Helper.TGA,"");
		// Calls the method SDK_Logout_CallBack on the Unity GameObject "SolravikSdkObject" with an
		// empty argument.
		UnityPlayer.UnitySendMessage("SolravikSdkObject", "SDK_Logout_CallBack", "");
	}
	
	
	public static void ShowTips(final Activity act)
	{
	     // The toast is created on the UI thread, so ShowTips can be called from any thread.
	     act.runOnUiThread(new Runnable() {
	      public void run() 
	      {
	       Toast toast = Toast.makeText(act.getApplicationContext()
	         .getApplicationContext(), "", Toast.LENGTH_SHORT);
	       toast.setGravity(Gravity.CENTER, 0, 0);
	       toast.show();
	      }
	     });
	}
}
