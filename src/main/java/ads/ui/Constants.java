/*
 * Holds the UNSET constant, which the static initializer sets to 0.
 */
package ads.ui;

public final class Constants {
  public static final int UNSET;

  static {
    UNSET = 0;
    new ThreadLocal<Boolean>();
  }
}
