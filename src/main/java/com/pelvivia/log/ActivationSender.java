/*
 * Runs on its own thread, counting one-second ticks while Statistics.isForeground is true until
 * duration is reached, then hands the activation to ActivationReporter.sendActivation. A non-empty
 * unsent message saved by DeviceInfoHelper skips the wait. More than 60 background seconds in a
 * row, or stopSending clearing the static flag that all senders share, ends the thread without
 * sending.
 */
package com.pelvivia.log;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.util.TJLogger;

public class ActivationSender extends Thread {

	private static volatile boolean sending = true;// 是否继续发送

	private Context context;
	private int actType;
	private int count = 0;
	/**
	 * 无活动时间计数(秒)
	 */
	private int idleTime = 0;
	private int actFlag;
	/**
	 * 准备发送数据的时间
	 */
	private int duration = 0;

	public ActivationSender(Context context, int duration, int actType,
			int actFlag) {
		this.duration = duration;
		this.context = context;
		this.actType = actType;
		this.actFlag = actFlag;
		this.count = 0;
		idleTime = 0;
		sending = true;

	}
	/**
	 * 停止发送
	 */
	public static void stopSending() {
		sending = false;
	}

	@Override
	public void run() {
		int opportunity = 1;// 标记是否有发送的机会
		String sendString = DeviceInfoHelper.getUnsentActiveMsg(context);
		if(!TextUtils.isEmpty(sendString)){
			// Setting count above duration makes the loop condition false at once, so a saved
			// message is sent without waiting.
			count = duration+1;
			TJLogger.debug("TJHttpRequestUtil","上次新增激活信息未发送成功，本次直接发送。。。");
		}
		while (sending && count < duration && opportunity == 1) {
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (Statistics.isForeground) {

				count++;
				idleTime = 0;

			} else {
				idleTime++;
				if (idleTime > 60) {
					count = 0;// 时间清零
					opportunity = 0;// 当无活动时长超过最长间隔时不发包统计
				}
			}
			TJLogger.debug("TJHttpRequestUtil", "准备发送 start or activate data::" + count
					+ "flag:===" + sending + "duration==" + duration
					+ "intervalTime== " + idleTime);
		}
		if (sending && opportunity == 1) {

			ActivationReporter.sendActivation(context, actType, actFlag, sendString);
		}
	}

}
