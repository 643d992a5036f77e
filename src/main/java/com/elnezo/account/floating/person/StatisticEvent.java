/*
 * Carries the fields of one statistics event, filled in through the nested Builder and frozen into
 * a StatisticEvent by build(). Builder setters change this builder and return it for chaining. The
 * exception is setItemClickColumn, which returns a changed copy and leaves the original as it was,
 * so one base builder can be reused for each list item. The builder can also travel in a Bundle or
 * Intent as a Parcelable or Serializable, while StatisticEvent's own fields are visible only
 * inside this package.
 */
package com.elnezo.account.floating.person;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StatisticEvent {

  String actionID;
  String type;
  String pageName;
  String position;
  String adSource;
  String taskId;
  String left;
  String top;
  String picId;
  String requestType;
  String presentLink;
  String lastLink;
  String htmlVersion;
  String column1;
  String column2;
  String column3;
  String column4;
  String column5;
  String material;
  String status;
  /**
   * Holds the builder's own map, not a copy. If the map already existed at build(), a later
   * setExtend on the builder also shows up here.
   */
  Map<String, String> extend;
  boolean sendNow;

  private StatisticEvent(Builder builder) {
    this.actionID = builder.actionID;
    this.type = builder.type;
    this.pageName = builder.pageName;
    this.position = builder.position;
    this.adSource = builder.adSource;
    this.taskId = builder.taskId;
    this.left = builder.left;
    this.top = builder.top;
    this.picId = builder.picId;
    this.requestType = builder.requestType;
    this.presentLink = builder.presentLink;
    this.lastLink = builder.lastLink;
    this.htmlVersion = builder.htmlVersion;
    this.column1 = builder.column1;
    this.column2 = builder.column2;
    this.column3 = builder.column3;
    this.column4 = builder.column4;
    this.column5 = builder.column5;
    this.material = builder.material;
    this.extend = builder.extend;
    this.sendNow = builder.sendNow;
    this.status = builder.status;
  }

  /**
   * Leaves every field null and sendNow false.
   */
  public StatisticEvent() {}

  @Override
  public String toString() {
    // Only five fields appear in the text; the rest, including extend and the columns, are left
    // out.
    return "StatisticEvent{" +
        "actionID='" + actionID + '\'' +
        ", type='" + type + '\'' +
        ", pageName='" + pageName + '\'' +
        ", position='" + position + '\'' +
        ", material='" + material + '\'' +
        '}';
  }

  public static class Builder implements Parcelable,Serializable {
   public String actionID;
   public String type;
   public String pageName;
   public String position;
   public String adSource;
   public String taskId;
   public String left;
   public String top;
   public String picId;
   public String requestType;
   public String presentLink;
   public String lastLink;
   public String htmlVersion;
   public String column1;
   public String column2;
   public String column3;
   public String column4;
   public String column5;
   public String material;
   public String status;
   /**
    * sendNow() is the only method that sets it, so once true it cannot be set back to false
    * through the builder's methods.
    */
   public boolean sendNow = false;
    public Map<String, String> extend;

    public Builder() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with material and status before
     * column1 to column5 rather than in declaration order. Changing one side alone shifts every
     * later value. extend is not in the parcel, so a builder read from a parcel has a null extend.
     */
    protected Builder(Parcel in) {
      actionID = in.readString();
      type = in.readString();
      pageName = in.readString();
      position = in.readString();
      adSource = in.readString();
      taskId = in.readString();
      left = in.readString();
      top = in.readString();
      picId = in.readString();
      requestType = in.readString();
      presentLink = in.readString();
      lastLink = in.readString();
      htmlVersion = in.readString();
      material = in.readString();
      status = in.readString();
      column1 = in.readString();
      column2 = in.readString();
      column3 = in.readString();
      column4 = in.readString();
      column5 = in.readString();
      // sendNow travels as one byte, 1 for true and 0 for false.
      sendNow = in.readByte() != 0;
    }

    public static final Creator<Builder> CREATOR = new Creator<Builder>() {
      @Override
      public Builder createFromParcel(Parcel in) {
        return new Builder(in);
      }

      @Override
      public Builder[] newArray(int size) {
        return new Builder[size];
      }
    };

    public Builder setActionId(String actionId) {
      this.actionID = actionId;
      return this;
    }

    public Builder setType(String type) {
      this.type = type;
      return this;
    }

    public Builder setPageName(String pageName) {
      this.pageName = pageName;
      return this;
    }

    public Builder setPosition(String position) {
      this.position = position;
      return this;
    }

    public Builder setAdSource(String adSource) {
      this.adSource = adSource;
      return this;
    }

    public Builder setTaskId(String taskId) {
      this.taskId = taskId;
      return this;
    }

    /**
     * Both coordinates are set together, so neither can be changed alone through a setter.
     */
    public Builder setLeftAndTop(String left, String top) {
      this.left = left;
      this.top = top;
      return this;
    }

    public Builder setPicId(String picId) {
      this.picId = picId;
      return this;
    }

    public Builder setRequestType(String requestType) {
      this.requestType = requestType;
      return this;
    }

    public Builder setPresentLink(String presentLink) {
      this.presentLink = presentLink;
      return this;
    }

    public Builder setLastLink(String lastLink) {
      this.lastLink = lastLink;
      return this;
    }

    public Builder setHtmlVersion(String htmlVersion) {
      this.htmlVersion = htmlVersion;
      return this;
    }

    public Builder setColumn1(String column1) {
      this.column1 = column1;
      return this;
    }

    public Builder setColumn2(String column2) {
      this.column2 = column2;
      return this;
    }

    public Builder setColumn3(String column3) {
      this.column3 = column3;
      return this;
    }

    public Builder setColumn4(String column4) {
      this.column4 = column4;
      return this;
    }

    public Builder setColumn5(String column5) {
      this.column5 = column5;
      return this;
    }

    public Builder setMaterial(String material) {
      this.material = material;
      return this;
    }

    public Builder setStatus(String status) {
      this.status = status;
      return this;
    }

    //传进item的下标默认填进入column1~5, 从column1开始填充,填充完毕则丢弃,
    public Builder setItemClickColumn(String index) {
      Builder builder = copyBuilder();
      // Checks this builder's columns but writes to the copy. With column1 "3" and column2 empty,
      // setItemClickColumn(5) returns a copy whose column2 is "5". With all five filled, the copy
      // equals this builder.
      if (TextUtils.isEmpty(column1)) {
        builder.column1 = index;
      } else if (TextUtils.isEmpty(column2)) {
        builder.column2 = index;
      } else if (TextUtils.isEmpty(column3)) {
        builder.column3 = index;
      } else if (TextUtils.isEmpty(column4)) {
        builder.column4 = index;
      } else if (TextUtils.isEmpty(column5)) {
        builder.column5 = index;
      }
      return builder;
    }

    private Builder copyBuilder() {
      return new Builder(this);
    }

    /**
     * Turns the int into its decimal string, so position 0 becomes "0", which counts as non-empty
     * for a later call on the returned copy.
     */
    public Builder setItemClickColumn(int position) {
      return setItemClickColumn(position + "");
    }

    public Builder setExtend(String key, String value) {
      // The map is created on first use, and a repeated key overwrites the earlier value.
      if (this.extend == null) {
        this.extend = new HashMap<>();
      }
      this.extend.put(key, value);
      return this;
    }

    public Builder setExtend(Map<String, String> extend) {
      // A null map is ignored. Entries are merged in, with incoming values winning on duplicate
      // keys.
      if (extend != null) {
        if (this.extend == null) {
          this.extend = new HashMap<>();
        }
        this.extend.putAll(extend);
      }
      return this;
    }

    public Builder sendNow() {
      this.sendNow = true;
      return this;
    }

    /**
     * The event copies field values, so later setter calls on this builder do not change it,
     * except through the shared extend map.
     */
    public StatisticEvent build() {
      return new StatisticEvent(this);
    }

    /**
     * Copies every field by assignment, so the copy and this builder share one extend map. Once
     * that map exists, setExtend on either builder changes both.
     */
    private Builder(Builder builder) {
      this.actionID = builder.actionID;
      this.type = builder.type;
      this.pageName = builder.pageName;
      this.position = builder.position;
      this.adSource = builder.adSource;
      this.taskId = builder.taskId;
      this.left = builder.left;
      this.top = builder.top;
      this.picId = builder.picId;
      this.requestType = builder.requestType;
      this.presentLink = builder.presentLink;
      this.lastLink = builder.lastLink;
      this.htmlVersion = builder.htmlVersion;
      this.column1 = builder.column1;
      this.column2 = builder.column2;
      this.column3 = builder.column3;
      this.column4 = builder.column4;
      this.column5 = builder.column5;
      this.material = builder.material;
      this.extend = builder.extend;
      this.sendNow = builder.sendNow;
      this.status = builder.status;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(actionID);
      dest.writeString(type);
      dest.writeString(pageName);
      dest.writeString(position);
      dest.writeString(adSource);
      dest.writeString(taskId);
      dest.writeString(left);
      dest.writeString(top);
      dest.writeString(picId);
      dest.writeString(requestType);
      dest.writeString(presentLink);
      dest.writeString(lastLink);
      dest.writeString(htmlVersion);
      dest.writeString(material);
      dest.writeString(status);
      dest.writeString(column1);
      dest.writeString(column2);
      dest.writeString(column3);
      dest.writeString(column4);
      dest.writeString(column5);
      dest.writeByte((byte) (sendNow ? 1 : 0));
    }
  }
}
