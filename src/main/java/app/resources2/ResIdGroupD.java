/*
 * Holds one fixed int constant, inlined at compile time wherever used.
 */
package app.resources2;

public final class ResIdGroupD {
  public static final int resId = 2131951898;
}
