/*
 * Parses a JSON response into a numeric code and message, and reports that no further pages exist.
 */
package com.elnezo.account.floating.http;

import com.elnezo.http.BaseResponseData;

import org.json.JSONObject;

public class ChangePasswordCallResult extends BaseResponseData {

      public int code;
      public String msg;

      @Override
      public void fill(String response) throws Exception {
          try {
              JSONObject jsonObject = new JSONObject(response);
              // Missing keys give optInt's 0 and optString's empty string; only malformed JSON
              // reaches the catch, which sets code -1.
              code = jsonObject.optInt("code");
              msg = jsonObject.optString("msg");
          } catch (Exception e) {
              code = -1;
              msg = "返回解析出错";
          }
      }

     
      @Override
      public boolean hasMore() {
          return false;
      }
  }
