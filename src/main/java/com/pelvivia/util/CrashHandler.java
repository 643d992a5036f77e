/*
 * A process-wide uncaught-exception handler that records crash traces in SharedPreferences and
 * then kills the process. install must run first so the context used for preferences is set. On
 * each crash the time is checked against the stored "preErrorStamp", the trace is turned into
 * text, passed to the optional ICrashHandler, and stored in the "tj2345_error" file under its
 * hash. The same hash-keyed "trace!@#$!source!@#$!version" format is also written by saveError for
 * errors the caller reports.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.pelvivia.service.ICrashHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler { 
	    
	    /**
	     * Lazily created by the synchronized getInstance, so all callers share one handler and its
	     * context.
	     */
	    private static CrashHandler instance;
	
	    private Context context;
	    private ICrashHandler crashHandler;
	
	    private CrashHandler() {} 
	
	    public synchronized static CrashHandler getInstance() { 
	        if (instance == null) { 
	            instance = new CrashHandler(); 
	        } 
	        return instance; 
	    } 
	    
	    public void install(Context context) {
	         this.context = context; 
	         // Replaces the thread default handler outright; any previously set handler is not
	         // kept or called.
	         Thread.setDefaultUncaughtExceptionHandler(this);
	    }
	    
	    public void installWithHandler(Context context, ICrashHandler crashHandler){
	    	install(context);
	    	this.crashHandler = crashHandler;
	    }
	
	    @Override
	    public void uncaughtException(Thread thread, Throwable ex) {
	    	
	    	// 60秒内重复崩溃时直接结束进程
	    	long now = System.currentTimeMillis();
	    	SharedPreferences sp = SpUtil.getPreferences(context);
	    	long preStamp = sp.getLong("preErrorStamp", 0);
	    	// A crash within 60 s of the previous one only updates the stamp and kills the
	    	// process. With the previous at 10,000 ms and now at 50,000 ms, the 40 s gap skips
	    	// logging and saving.
	    	if(preStamp != 0){
	    		if(now - preStamp < 60000){
	    			TJLogger.debug("TJStatistics", "< 60s");
	    			sp.edit().putLong("preErrorStamp", now).commit();
	    			android.os.Process.killProcess(android.os.Process.myPid());
	    			return;
	    		}
	    	}
	    	sp.edit().putLong("preErrorStamp", now).commit();

	    	String exceptionLog = stackTraceToString(ex);
	    	
	    	if(crashHandler != null){
	    		crashHandler.uncaughtException(exceptionLog);
	    	}

	    	saveErrorAndKill(exceptionLog);

	    } 
	    
	    private String stackTraceToString(Throwable ex){

	    	if(ex == null) return "";
	    	
	    	Writer writer = new StringWriter(); 
	        PrintWriter printWriter = new PrintWriter(writer); 
	        ex.printStackTrace(printWriter); 
	        printWriter.close();
	        
	        TJLogger.debug("TJStatistics", writer.toString());
	        
	        return writer.toString();
	    }
	
	    public void saveError(Context context, String from, String exceptionLog) {
	    	
	    	if(TextUtils.isEmpty(exceptionLog)) return;  
	    	
	    	// Entries are keyed by a hash of the trace, so a repeated trace keeps its first stored
	    	// value. Missing source or version is written as "empty".
	    	String key = HashUtil.hash(exceptionLog);
	    	
	    	SharedPreferences sp = SpUtil.getPreferences(context, "tj2345_error");
	    	if(sp.contains(key)){
	    		return;
	    	}else{
	    		Editor editor = sp.edit();
	    		
	    		String value = null;
	    		if(!TextUtils.isEmpty(from)){
	    			value = exceptionLog + "!@#$!" + from;
	    		}else{
	    			value = exceptionLog + "!@#$!empty";
	    		}
	    		
	    		//取版本号
	    		String version = null;
	    		try {
	    			String packageName = context.getPackageName();  
	    			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);  
	    			version = pi.versionName;  
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		
	    		if(TextUtils.isEmpty(version)){
	    			value += "!@#$!empty";
	    		}else{
	    			value += "!@#$!" + version;
	    		}
	    		
	    		editor.putString(key, value).commit();
	    	}
	    	
	    }
	    
	    private void saveErrorAndKill(String exceptionLog){
	    	
	    	if(!TextUtils.isEmpty(exceptionLog)) {
	    		
				String key = HashUtil.hash(exceptionLog);
				
				//取版本号
				String version = null;
	    		try {
	    			String packageName = context.getPackageName();  
	    			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);  
	    			version = pi.versionName;  
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		
	    		SharedPreferences sp = SpUtil.getPreferences(context, "tj2345_error");
				// Uses the same three-field layout as saveError, with the source fixed to "empty",
				// so both writers can be read the same way.
				if(!sp.contains(key)){
					
					if(TextUtils.isEmpty(version)){
						exceptionLog = exceptionLog + "!@#$!empty!@#$!empty";
					}else {
						exceptionLog = exceptionLog + "!@#$!empty!@#$!" + version;
					}
					
					sp.edit().putString(key, exceptionLog).commit();
				}
			}

	    	try {
				// Pauses 300 ms before killing the process; an interrupt is ignored.
				Thread.sleep(300);
			} catch (Exception e) {
			}
	    	
	    	android.os.Process.killProcess(android.os.Process.myPid());
	    	
	    }
	    

}
