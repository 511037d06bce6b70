/*
 * Copies all launch arguments into the shared FeedbackConfig and then starts FeedbackActivity from
 * the given context; the activity takes its settings from that config, not from the intent.
 */
package com.lorsatia.appsupport.feedback;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackLauncher {
  /**
   * Every reference parameter except extraProvider and screenshotSource must be non-null, or the
   * checks below throw before any setting changes; empty strings pass here but fail validate in
   * the activity.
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
    Intrinsics.checkNotNullParameter((Object) context, "context");
    Intrinsics.checkNotNullParameter((Object)ticketSubject, "ticketSubject");
    Intrinsics.checkNotNullParameter((Object)appNameTag, "appNameTag");
    Intrinsics.checkNotNullParameter((Object)appVersion, "appVersion");
    Intrinsics.checkNotNullParameter((Object)zendeskUrl, "zendeskUrl");
    Intrinsics.checkNotNullParameter((Object)zendeskAppId, "zendeskAppId");
    Intrinsics.checkNotNullParameter((Object)zendeskOAuthId, "zendeskOAuthId");
    Intrinsics.checkNotNullParameter((Object)categoryProvider, "categoryProvider");
    // The settings are written before startActivity, and because the config is process-wide, each
    // launch replaces the values left by the previous one.
    FeedbackConfig config = FeedbackConfig.INSTANCE;
    config.setTicketSubject(ticketSubject);
    config.setAppNameTag(appNameTag);
    config.setAppVersion(appVersion);
    config.setZendeskUrl(zendeskUrl);
    config.setZendeskAppId(zendeskAppId);
    config.setZendeskOAuthId(zendeskOAuthId);
    config.setThemeRes(themeRes);
    config.setCategoryProvider(categoryProvider);
    config.setExtraProvider(extraProvider);
    config.setScreenshotSource(screenshotSource);

    Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
    context.startActivity(feedbackIntent);
  }

  private FeedbackLauncher() {
  }

  public static final FeedbackLauncher INSTANCE = new FeedbackLauncher();
}
