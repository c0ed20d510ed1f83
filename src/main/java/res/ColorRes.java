/*
 * Exposes three colour resource ids from R.color as static constants.
 */
package res;

public abstract class ColorRes {
  public static final int highlightColorId =
    R.color.highlightColor;
  public static final int shadowColorId =
    R.color.shadowColor;
  public static final int dividerColorId =
    R.color.dividerColor;
}
