/*
 * Holds three public, reassignable static strings with the user, privacy and youth agreement page
 * addresses.
 */
package com.elnezo.util;

public class ConfigUrl {
  public static String privacyPolicy = "https://cdn.example/agreement/p_10/agree_101.html";
  public static String youthAgreement = "https://cdn.example/agreement/p_10/agree_100.html";
  public static String userAgreement = "https://cdn.example/agreement/p_10/agree_99.html";
}
