/*
 * Exposes one fixed integer identifier, set during class initialization.
 */
package app.resources4;

public final class ResourceIdsTertiary {

  public static final int id;

  static {
    id = 2131886746;
  }
}
