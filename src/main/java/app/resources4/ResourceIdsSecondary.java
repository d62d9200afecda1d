/*
 * Exposes one fixed integer identifier through a static field.
 */
package app.resources4;

public final class ResourceIdsSecondary {
  public static final int id;

  static {
    id = 2131558433;
  }
}
