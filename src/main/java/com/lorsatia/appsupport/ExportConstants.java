/*
 * Holds two integer constants, 0 and 1, and nothing else.
 */
package com.lorsatia.appsupport;

public class ExportConstants {

  public static final int FIRST = 0;
  public static final int SECOND = 1;

}
