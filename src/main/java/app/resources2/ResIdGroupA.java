/*
 * Holds three fixed int constants, inlined at compile time wherever used.
 */
package app.resources2;

public final class ResIdGroupA {
  public static final int firstResId = 2131099725;

  public static final int secondResId = 2131099726;

  public static final int thirdResId = 2131099727;
}
