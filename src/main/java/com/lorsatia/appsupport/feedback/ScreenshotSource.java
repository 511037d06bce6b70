/*
 * Supplies a list of screenshot attachments when asked.
 */
package com.lorsatia.appsupport.feedback;

import java.util.List;

public interface ScreenshotSource {
  List<ScreenshotAttachment> getScreenshots();
}
