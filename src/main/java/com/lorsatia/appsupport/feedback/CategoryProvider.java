/*
 * Abstract source of a category map, with an overridable default label.
 */
package com.lorsatia.appsupport.feedback;

import java.util.Map;

public abstract class CategoryProvider {

  public abstract Map<String, String> getCategories();

  public String getEmptyLabel() {
    return "";
  }

}
