/*
 * Extracts the resultStatus value from a payment result string. getResult stores the raw text,
 * then parseResult strips all braces and has getContent cut out the text between "resultStatus="
 * and ";memo". Failures are printed and give an empty string or the unmodified input.
 */
package com.drareria.pay.alipay;

import com.drareria.pay.listener.PayResult;

import org.json.JSONObject;

public class AlipayResult implements PayResult {

	String resultStatus = null;// 支付结果　　9000表示支付成功
	String memo = null;
	String result = null;
	boolean isSignOk = false;
	private String mResult;

	public String getResult(String result) {
		mResult = result;
		return parseResult();
	}

	/**
	 * Example: "resultStatus={9000};memo={};result={}" loses its braces to become
	 * "resultStatus=9000;memo=;result=", and the text from index 13 up to ";memo" at index 17 is
	 * "9000".
	 */
	private String parseResult() {
		try{
			String text = mResult;
			text = text.replace("{", "");
			text = text.replace("}", "");
			return getContent(text, "resultStatus=", ";memo");
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Splits src on split, which is a regex, and maps each key to everything after its first '='.
	 * An entry without '=' makes substring throw, which ends parsing and returns the entries put
	 * so far.
	 */
	public JSONObject string2JSON(String src, String split) {
		JSONObject result = new JSONObject();
		String[] entries, pair;
		try {
			entries = src.split(split);
			for (int i = 0; i < entries.length; i++) {
				pair = entries[i].split("=");
				result.put(pair[0], entries[i].substring(pair[0].length() + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * If divideTag is absent, indexOf gives -1, so beginIndex becomes divideTag.length() - 1. If
	 * the end tag is absent, substring throws, and the exception is caught so the whole response
	 * is returned.
	 */
	private String getContent(String response, String divideTag, String divideEndTag) {
		String content = response;
		int beginIndex = response.indexOf(divideTag) + divideTag.length();
		try {
			if (null != divideEndTag) {
				content = response.substring(beginIndex,
						response.indexOf(divideEndTag));
			} else {
				content = response.substring(beginIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
}
