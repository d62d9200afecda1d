/*
 * Holds four fixed int constants that javac inlines into any code using them.
 */
package app.resources2;

public final class ResIdGroupB {
  public static final int firstResId = 2131165267;

  public static final int secondResId = 2131165268;

  public static final int thirdResId = 2131165269;

  public static final int fourthResId = 2131165270;
}
