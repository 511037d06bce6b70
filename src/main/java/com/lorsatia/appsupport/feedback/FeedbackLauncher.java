package com.lorsatia.appsupport.feedback;

import android.content.Context;
import android.content.Intent;

import unnamed.Intrinsics;

public final class FeedbackLauncher {
  /**
   * Stores every argument in FeedbackConfig and then opens FeedbackActivity. The activity reads
   * the config only in onCreate, so these values must be set before startActivity.
   */
  public void launch(
    Context context,
    String ticketSubject,
    String appNameTag,
    String appVersion,
    String zendeskUrl,
    String zendeskAppId,
    String zendeskOAuthId,
    int themeRes,
    CategoryProvider categoryProvider,
    ExtraFieldsProvider extraProvider,
    ScreenshotSource screenshotSource)
  {
    // These checks reject null but not empty strings. Empty values pass here and fail later, in
    // FeedbackConfig.validate.
    Intrinsics.b((Object) context, "context");
    Intrinsics.b((Object)ticketSubject, "ticketSubject");
    Intrinsics.b((Object)appNameTag, "appNameTag");
    Intrinsics.b((Object)appVersion, "appVersion");
    Intrinsics.b((Object)zendeskUrl, "zendeskUrl");
    Intrinsics.b((Object)zendeskAppId, "zendeskAppId");
    Intrinsics.b((Object)zendeskOAuthId, "zendeskOAuthId");
    Intrinsics.b((Object)categoryProvider, "categoryProvider");
    FeedbackConfig config = FeedbackConfig.INSTANCE;
    config.setTicketSubject(ticketSubject);
    config.setAppNameTag(appNameTag);
    config.setAppVersion(appVersion);
    config.setZendeskUrl(zendeskUrl);
    config.setZendeskAppId(zendeskAppId);
    config.setZendeskOAuthId(zendeskOAuthId);
    config.setThemeRes(themeRes);
    config.setCategoryProvider(categoryProvider);
    // The extra fields provider and the screenshot source are optional and are stored as given,
    // even when null.
    config.setExtraProvider(extraProvider);
    config.setScreenshotSource(screenshotSource);

    Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
    context.startActivity(feedbackIntent);
  }

  private FeedbackLauncher() {
  }

  public static final FeedbackLauncher INSTANCE = new FeedbackLauncher();
}
