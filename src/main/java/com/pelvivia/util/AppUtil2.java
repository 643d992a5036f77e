/*
 * Static helpers that read device, SIM, network and storage facts for a statistics payload. SIM
 * identity flows from getImsiOrOperator into isSimReady, saveFirstImsi and getSimStatusCode, which
 * compares the current value with the one stored under "first_imsi" in SpUtil preferences.
 * readUuid and writeUuid share a hidden file at the external storage root. buildAppInfoJson
 * combines the installed-app list, the storage sizes and DeviceInfoHelper's header into one JSON
 * string. Most methods swallow exceptions and return null, "", false or -1.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivia.log.DeviceInfoHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtil2 {
	
	public static String TAG = "AppUtil";
	
	/**
	 * 获取配置信息
	 * @param mContext
	 * @param metaKey  key
	 * @return String   configInfo
	 */
	
	//获取meta-data
    public static String getMetaData(Context mContext, String metaKey) {
        if (mContext == null || TextUtils.isEmpty(metaKey)) {
            return null;
        }
        
        String metaValue = null;
        ApplicationInfo appInfo = null;
        PackageManager packageManager = mContext.getPackageManager();
        
        if (packageManager != null) {
            try {
                appInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            
            if (appInfo != null) {
                if (appInfo.metaData != null && appInfo.metaData.containsKey(metaKey)) {
                    // toString lets non-string meta-data come back as text; an integer entry 123
                    // returns "123". A missing key or a missing package gives null.
                    metaValue = appInfo.metaData.get(metaKey).toString(); 
                }
            }
        }
        
        return metaValue;
    }
   
    //网络是否可用
	public static boolean isNetworkConnected(Context context) {
	    // Returns true as soon as any network reports CONNECTED, not only the active one. A
	    // SecurityException from a missing permission gives false.
	    try {
	        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (manager != null) {
	            NetworkInfo[] infoArray = manager.getAllNetworkInfo();
	            if (infoArray != null) {
	                for (int i = 0; i < infoArray.length; i++) {
	                    if (infoArray[i] != null) {
	                        if (infoArray[i].getState() == NetworkInfo.State.CONNECTED) {
	                            return true;
	                        }
	                    }
	                }
	            }
	        }
	    } catch (SecurityException securityException) {
	    }
	    return false;
	}
	
	//判断网络类型
	 public static String getNetworkType(Context context) {
        // Stays null when there is no manager, no connected active network, or an exception is
        // thrown.
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String networkType = null;
        if (manager != null)
			try {
				NetworkInfo info = manager.getActiveNetworkInfo();
				if ((info != null) && (info.isConnected())) {
					int type = info.getType();
					Log.d("AppStat","type:"+type);
					// The default branch comes first but still only catches unmatched types.
					// Mobile GPRS, CDMA or EDGE gives "2G", LTE gives "4G", and any other mobile
					// subtype gives "3G".
					switch (type) {
					default:
						networkType = "unknown";
						break;
					case ConnectivityManager.TYPE_MOBILE:
						if ((info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) || (info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) || (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)) {
							networkType = "2G";
						} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
							networkType = "4G";
						} else {
							networkType = "3G";
						}
						break;
					case ConnectivityManager.TYPE_WIFI:
						networkType = "WiFi";
						
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        return networkType;
    }
	
	
	//获取imsi
	public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        // Fallback order: the subscriber id, then the SIM operator plus "@" plus the Android ID,
        // then TJDeviceInfoUtil.getRandNumber with marker "@" if the SIM state is READY or "#"
        // otherwise, always with 14. No result is stored here.
        String imsi = tm.getSubscriberId();
        if (TextUtils.isEmpty(imsi)) {
            String operator = tm.getSimOperator();
            if (!TextUtils.isEmpty(operator)) {
                imsi = operator + "@" + TJDeviceInfoUtil.getAndroidID(context);
            } else if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
    			imsi = TJDeviceInfoUtil.getRandNumber("@", 14);
            } else {
            	imsi = TJDeviceInfoUtil.getRandNumber("#", 14);
            }
        }
        return imsi;
    }
	
	
	
	public static String getImsiOrOperator(Context context){
		String imsi  = "";
		// A null TelephonyManager or a thrown SecurityException is caught, leaving "". If the
		// subscriber id is empty, the SIM operator code is returned instead, and that may itself
		// be empty.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			if(imsi == null || "".equals(imsi)){
				imsi = tm.getSimOperator();
				
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return imsi;
		
	}
	
	//sim卡状态是否准备好
	public static boolean isSimReady(Context context){
		boolean result = false;
		// "Ready" here means only that an id or operator string is non-empty; the SIM state is not
		// checked. The second call exists just for the log line.
		if(!TextUtils.isEmpty(getImsiOrOperator(context))) {
			result = true;
		}
		TJLogger.info("TJStatistics", "isSimReady: imsi:"+getImsiOrOperator(context));
		return result;
	}
	
	//sim卡未准备好返回值为0
	//未记录过sim卡，返回1
	public static int getSimStatusCode(Context context) 
	{
		// Codes: 0 means null context or no SIM string, 1 means nothing was saved yet, 2 means it
		// matches the saved value, 3 means it differs. It returns 1 until saveFirstImsi has stored
		// a value.
		if(context == null){
			return 0;
		}

		int status = 0;
		
		if(AppUtil2.isSimReady(context))
		{
			//最初保存sim卡一次，（没有记录返回1）
			//之后每一次和最后一次记录结果进行比较(相同2,不同3)
			String newImsi = AppUtil2.getImsiOrOperator(context);
			String oldImsi = AppUtil2.getFirstImsi(context);
			if(TextUtils.isEmpty(oldImsi)){
				status = 1;
				TJLogger.info(TAG, "old sim string == null , code = 1 ");
			}else{
				if(newImsi.equals(oldImsi)){
					status = 2;
					TJLogger.info(TAG, "old sim string == new sim string  code = 2"+
							oldImsi+"=="+newImsi);
				}else{
					status = 3;
					TJLogger.info(TAG, "old sim string != new sim string  code =3");
				}
			}
		}else
		{
			TJLogger.info(TAG, "sim is not ok");
		}

		return status;
	}
	
	

	
	//保存首次获取的imsi信息
	public static void saveFirstImsi(Context context){
		if(context == null){
			return;
		}
		if(isSimReady(context)){
			String imsi = getImsiOrOperator(context);
			TJLogger.info("TJStatistics","保存 first_imsi 信息"+imsi);
			// The write is unconditional, so the stored value is the one from the latest call
			// while the SIM was ready. commit writes synchronously.
			SpUtil.getPreferences(context).edit().putString("first_imsi", imsi).commit();
		}
	}
	
	//保存所有imsi中，找到第一次取到imsi信息
	public static String getFirstImsi(Context context){
		String result = "";
		if(context == null){
			return result;
		}
		TJLogger.info("TJStatistics","获取 first_imsi=="+SpUtil.getPreferences(context).getString("first_imsi", ""));
		// Returns "" when nothing was saved, which getSimStatusCode maps to code 1.
		return SpUtil.getPreferences(context).getString("first_imsi", "");
	}
	
	public static void markSecondImsiAdd(Context context){
		// The flag is stored as 1 and read back with default 0. No method here resets it.
		SpUtil.getPreferences(context).edit().putInt("second_imsi_add", 1).commit();
	}
	public static int getSecondImsiAdd(Context context){
		SharedPreferences preferences = SpUtil.getPreferences(context);
		
		return preferences.getInt("second_imsi_add", 0);
	}
	
	public static void markSecondImsiActivate(Context context){
		// Same 1/0 flag scheme as second_imsi_add, under its own key.
		SpUtil.getPreferences(context).edit().putInt("second_imsi_activate", 1).commit();
	}
	public static int getSecondImsiActivate(Context context){
		SharedPreferences preferences = SpUtil.getPreferences(context);
		
		return preferences.getInt("second_imsi_activate", 0);
	}
	
	/**
	 * 
	 * 判断安装时间和活跃时间差是否达到指定值
	 * @param addStamp 设备安装时间
	 * @param activateStamp 设备活跃时间
	 * @param chaZhi 指定差值 单位秒
	 * @return
	 */
	public static boolean isActivateTimeReached(long addStamp, long activateStamp, int chaZhi){

		TJLogger.debug(TAG, "addStamp:"+addStamp+"\t activateStamp:"+activateStamp+"\t seconds:"+chaZhi);
		
		// Both stamps must share the unit of chaZhi. With add 1000, activate 1060 and chaZhi 60,
		// the difference of 60 meets the threshold and the method returns true.
		return (activateStamp - addStamp) >= chaZhi;

	}
	
	//文件取md5
	public static String fileMd5(String filepath){
		
		// Returns null for an empty path, a path that is not a regular file, or any read or digest
		// error. Otherwise the file is hashed in 1024-byte chunks.
		if(TextUtils.isEmpty(filepath)) return null;
		
		File file = new File(filepath);
		
		if(!file.isFile()){
			return null;
		}
		
		byte[] buffer = new byte[1024];
		
		MessageDigest digest = null;
		
		try{
			
			digest = MessageDigest.getInstance("MD5");
			try (FileInputStream input = new FileInputStream(file)) {
				int len = 0;
				while((len = input.read(buffer, 0, 1024)) != -1){
					digest.update(buffer, 0, len);
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
		// Gives 32 lowercase hex characters for the 16-byte MD5 digest.
		return toHex(digest.digest());
	}
	
	private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<buffer.length; i++) {
            // Each byte becomes two digits, high nibble first. The mask is needed because the byte
            // is sign-extended to int before the shift. Byte 0xA3 (-93) gives 'a' then '3'.
            sb.append(Character.forDigit((buffer[i]>>>4)&0xf, 16));
            sb.append(Character.forDigit(buffer[i]&0xf, 16));
        }
        return sb.toString();
    }
	
	//sd卡读取uuid
	public static String readUuid(){
		
		String resultString = "";
		String uuid = null;
		
		try 
		{
			// Takes everything after "uuid:" on the first line that contains it and is longer than
			// 6 characters. "uuid:abc" yields "abc", while "uuid:x" is skipped. A missing file is
			// created empty and "" is returned.
			File file = new File(Environment.getExternalStorageDirectory()+"/.system_uuid");
			
			if(file.exists()){
				try (InputStream input = new FileInputStream(file)) {
		            InputStreamReader inputReader = new InputStreamReader(input);  
		            BufferedReader bufReader = new BufferedReader(inputReader); 
	            
					String line = "";  
				    while(line != null){
				    	line = bufReader.readLine();
				    	if(line != null && line.contains("uuid:")){
				    		if(line.length() > 6){
				    			uuid = line.substring(line.indexOf("uuid:") + 5);
				    			break;
				    		}
				    	}
				    }
				}
			}else{
				//文件不存在就创建文件
				file.createNewFile();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		if(uuid != null){
			resultString = uuid;
		}
		return resultString;
	}
	
	//sd卡写入uuid
	public static void writeUuid(String uuid){
		try {
			// Replaces the whole file with the single line "uuid:<uuid>", with no newline, which
			// is the format readUuid parses. Errors are swallowed.
			File file = new File(Environment.getExternalStorageDirectory()+"/.system_uuid");
			if(!file.exists()){
				file.createNewFile();
			}
			
			try (FileOutputStream output = new FileOutputStream(file)) {
				OutputStreamWriter writer = new OutputStreamWriter(output);
				BufferedWriter bufWriter = new BufferedWriter(writer);
				
				bufWriter.write("uuid:"+uuid);
				
				bufWriter.flush();
				bufWriter.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String buildAppInfoJson(Context context) {
		
		// Result shape: {"header": device info, "body": {"apps": [...], "sdcard": {"total",
		// "free"}}}. A null context returns null.
		JSONObject bodyJson = new JSONObject();
		JSONArray appsJson = new JSONArray();
		
		JSONObject outmostObj = new JSONObject();
		
		if(context == null){
			return null;
		}
		
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		
		for(PackageInfo info : packageinfos) {
			//去除系统应用
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)!= 0) {
				continue;
			}
			
			// The check runs before each append, so the list holds at most 30 apps.
			if(appsJson.length() >= 30) {
				break;
			}
			
			try 
			{
				PackageInfo packInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS );
				JSONObject item = new JSONObject();
				
				item.put("package_name", packInfo.packageName);
				item.put("version_name", packInfo.versionName);
				// first_install_time is only added on GINGERBREAD or later.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					item.put("first_install_time", packInfo.firstInstallTime);
				}
				
				appsJson.put(item);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			bodyJson.put("apps", appsJson);
			
			JSONObject sdcard = new JSONObject();
			sdcard.put("total", AppUtil2.getTotalSdcardSize());
			sdcard.put("free", AppUtil2.getAvailableSdcardSize());

			bodyJson.put("sdcard", sdcard);
			
			outmostObj.put("body", bodyJson);
			outmostObj.put("header", DeviceInfoHelper.buildDefaultDeviceInfo(context));
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return outmostObj.toString();
	}
	
	public static long getAvailableSdcardSize() {
		
		try {
			
			// 取得sdcard文件路径
						StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
						// 获取block的SIZE
						long blockSize = statFs.getBlockSize();
						// 可使用的Block的数量
						long availableBlocks = statFs.getAvailableBlocks();

						// 可在SDcard中可使用的的总大小 单位:B/1024 --》kb/1024--> M
						long availableSdcardSize = (availableBlocks * blockSize) / 1024;

						// The result is in KB. With 1000 available blocks of 4096 bytes, it is
						// 4,096,000 / 1024 = 4000. Any failure returns -1.
						return availableSdcardSize; // 返回的是KB为单位

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static long getTotalSdcardSize() {
		try {
			
			// 取得sdcard文件路径
						StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
						// 获取block的SIZE
						long blockSize = statFs.getBlockSize();
						// 获取BLOCK数量
						long totalBlocks = statFs.getBlockCount();

						// SDcard的总大小 单位:B/1024 --》kb/1024--> M
						long totalSdcardSize = (totalBlocks * blockSize) / 1024;

						// Same arithmetic as the available size, but over all blocks: KB, or -1 on
						// failure.
						return totalSdcardSize; // 返回的是KB为单位

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	
}
