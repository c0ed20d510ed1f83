/*
 * Holds one fixed attribute id as a compile-time int constant.
 */
package res;

public abstract class AttrRes {
  public static final int attrId = 2130903909;
}
