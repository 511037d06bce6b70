/*
 * Supplies a string-to-string map of extra fields when asked.
 */
package com.lorsatia.appsupport.feedback;

import java.util.Map;

public interface ExtraFieldsProvider {
  Map<String, String> getExtraFields();
}
