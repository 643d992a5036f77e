/*
 * Bridge object handed to a WebView's JavaScript, letting page scripts hold and release the back
 * key, close the hosting activity and open links in other apps. The hold lapses on its own once
 * holdTimeLimit has passed since holdBack, and that check runs lazily inside isHolden.
 */
package com.drareria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class JSObject {
    public Activity activity;
    protected boolean isHolden = false;
	/**
	 * Shared by all instances, in milliseconds.
	 */
	protected static long holdTimeLimit = 5000;
	protected long holdTime = 0;
    ProgressDialog pDialog;

    public JSObject(Activity activity){
        this.activity = activity;
    }

    @JavascriptInterface
    public void holdBack(){
        isHolden = true;
        holdTime = System.currentTimeMillis();
    }

    @JavascriptInterface
    public void releaseBack(){
        isHolden = false;
    }

    @JavascriptInterface
    public boolean isHolden(){
    	// Example: holdBack at 1000 and a query at 6500 give 5500 >= 5000, so the hold is dropped
    	// and false is returned; with holdTime 0 any query releases.
    	if(System.currentTimeMillis()-holdTime>=holdTimeLimit){
    		releaseBack();
    		holdTime = 0;
    	}
        return isHolden;
    }

    @JavascriptInterface
    public void closePage(){
        if(activity != null && !activity.isFinishing()){
        	releaseBack();
        	activity.finish();
        }
    }
    
    @JavascriptInterface
    public void openLink(String url){
    	if(activity != null){
    		Uri uri = Uri.parse(url);
        	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        	activity.startActivity(intent);
    	}
    }
    
    /**
     * Not exposed to scripts; the spinner dialog is created on first use and reused afterwards.
     */
    public void startLoading() {
        if(pDialog==null){
            pDialog = new ProgressDialog(activity);  
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if(pDialog != null && !pDialog.isShowing()){
        	pDialog.show();
        }
    }
    
    public void stopLoading() {
        if(pDialog != null && pDialog.isShowing()){
        	pDialog.dismiss();
        }
    }
}
