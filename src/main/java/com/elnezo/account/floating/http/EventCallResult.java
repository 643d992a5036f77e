/*
 * Parses the pay-activity response: code and msg always, and an EventInfo from the info object
 * only when code is 0. Any exception sets code -1 and a fixed parse-error message. If parseObject
 * throws, eventInfo has already been assigned and may be partly filled.
 */
package com.elnezo.account.floating.http;

import android.util.Log;

import com.elnezo.account.model.AccountBaseCallResult;

import org.json.JSONObject;

public class EventCallResult extends AccountBaseCallResult {

      public EventInfo eventInfo;


      @Override
      public void fill(String response) throws Exception {
          try {
              // Logs the whole raw response at error level under the tag jy.
              Log.e("jy",response);
              JSONObject jsonObject = new JSONObject(response);

              code = jsonObject.optInt("code");
              msg = jsonObject.optString("msg");
              if(code==0) {
                  JSONObject eventObject = jsonObject.getJSONObject("info");
                  eventInfo = new EventInfo();
                  eventInfo.parseObject(eventObject);
              }
          } catch (Exception e) {
              code = -1;
              msg = "返回解析出错";
          }
      }
  }
