package com.lorsatia.appsupport;

/**
 * Ids of the bindable properties of the app-support layouts; 0 stands for every property.
 */
public class BR {
  public static final int _all = 0;

  /** The state property of the data-export bindings. */
  public static final int b = 1;
}
