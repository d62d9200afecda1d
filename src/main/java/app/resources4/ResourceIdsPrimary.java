/*
 * Holds four fixed integer identifiers exposed as static fields.
 */
package app.resources4;

public final class ResourceIdsPrimary {

  public static final int firstId;
  public static final int secondId;
  public static final int thirdId;
  public static final int fourthId;

  static {
    // Assigned in this block rather than inline, so other classes read them at run time.
    firstId = 2131231202;
    secondId = 2131231203;
    thirdId = 2131231291;
    fourthId = 2131231292;
  }
}
