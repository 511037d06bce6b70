/*
 * Holds the feedback screen's settings in static fields, so every instance, including INSTANCE,
 * reads and writes the same process-wide values, and they persist until replaced. FeedbackLauncher
 * fills them before starting FeedbackActivity, whose onCreate calls validate and then reads the
 * theme.
 */
package com.lorsatia.appsupport.feedback;

import com.lorsatia.appsupport.R;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackConfig {
  private FeedbackConfig() {
  }

  /**
   * Both of these may stay null, because setExtraProvider and setScreenshotSource accept null.
   */
  private static ExtraFieldsProvider extraProvider;
  public static CategoryProvider categoryProvider;
  private static ScreenshotSource screenshotSource;

  /**
   * All six strings start empty and validate rejects any that is still empty, so each must be set
   * before the activity starts.
   */
  private static String ticketSubject = "";
  private static String appNameTag = "";
  private static String appVersion = "";
  private static String zendeskUrl = "";
  private static String zendeskAppId = "";
  private static String zendeskOAuthId = "";

  /**
   * Theme used whenever setThemeRes has not been called.
   */
  private static int themeResId = R.style.Feedback_Default_Theme;

  public void setAppNameTag(String value) {
    Intrinsics.checkNotNullParameter((Object)value, "<set-?>");
    appNameTag = value;
  }

  public String getAppNameTag() {
    return appNameTag;
  }

  public void setTicketSubject(String value) {
    Intrinsics.checkNotNullParameter((Object)value, "<set-?>");
    ticketSubject = value;
  }

  public void setZendeskAppId(String value) {
    Intrinsics.checkNotNullParameter((Object)value, "<set-?>");
    zendeskAppId = value;
  }

  public void setZendeskOAuthId(String value) {
    Intrinsics.checkNotNullParameter((Object)value, "<set-?>");
    zendeskOAuthId = value;
  }

  public void setZendeskUrl(String value) {
    Intrinsics.checkNotNullParameter((Object)value, "<set-?>");
    zendeskUrl = value;
  }

  public String getTicketSubject() {
    return ticketSubject;
  }

  public String getZendeskAppId() {
    return zendeskAppId;
  }

  public String getZendeskOAuthId() {
    return zendeskOAuthId;
  }

  public String getZendeskUrl() {
    return zendeskUrl;
  }

  /**
   * Throws IllegalStateException if any of the six strings is empty; the providers and the theme
   * are not checked.
   */
  public void validate() {
    if ((ticketSubject.length() == 0)
      || (appNameTag.length() == 0)
      || (appVersion.length() == 0)
      || (zendeskUrl.length() == 0)
      || (zendeskAppId.length() == 0)
      || (zendeskOAuthId.length() == 0)) {
      throw (new IllegalStateException("Feedback screen configuration incomplete!"));
    }
  }

  public int getThemeRes() {
    return themeResId;
  }

  public void setAppVersion(String value) {
    Intrinsics.checkNotNullParameter((Object)value, "<set-?>");
    appVersion = value;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public ScreenshotSource getScreenshotSource() {
    return screenshotSource;
  }

  public CategoryProvider getCategoryProvider() {
    return categoryProvider;
  }

  public ExtraFieldsProvider getExtraProvider() {
    return extraProvider;
  }

  public void setThemeRes(int value) {
    themeResId = value;
  }

  public void setCategoryProvider(CategoryProvider value) {
    // A null value throws here, unlike in the extra-fields and screenshot setters.
    Intrinsics.checkNotNullParameter((Object)value, "<set-?>");
    categoryProvider = value;
  }

  public void setExtraProvider(ExtraFieldsProvider value) {
    extraProvider = value;
  }

  public void setScreenshotSource(ScreenshotSource value) {
    screenshotSource = value;
  }

  public static final FeedbackConfig INSTANCE = new FeedbackConfig();
}
