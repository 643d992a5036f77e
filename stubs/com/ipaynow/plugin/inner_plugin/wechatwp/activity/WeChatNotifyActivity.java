// Stand-in for the Ipaynow payment SDK: lets the code run; no real payment service is reached.
// Only referenced as a class; a plain Activity.
package com.ipaynow.plugin.inner_plugin.wechatwp.activity;

import android.app.Activity;

public class WeChatNotifyActivity extends Activity {
}
