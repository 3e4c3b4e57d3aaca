package app.versioning;

public final class VersionInfo {
  /**
   * Returns the current runtime version as a {@link String}, or null if the version class is
   * not available.
   */
  public static String getVersion() {
    // A missing runtime class surfaces as NoClassDefFoundError and maps to null.
    try {
      return runtime.RuntimeVersion.CURRENT.toString();
    } catch (NoClassDefFoundError exception) {
      return null;
    }
  }
}
