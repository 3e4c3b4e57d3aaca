/*
 * Value implementation of LibraryVersion holding a non-null library name and version; the
 * constructor throws NullPointerException naming whichever field is null.
 */
package app.versioning;

final class LibraryVersionValue extends LibraryVersion {
  private final String libraryName;
  private final String version;

  LibraryVersionValue(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any LibraryVersion, not only this class, and compares name and version
    // through the accessors.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return (this.libraryName.equals(that.libraryName())) && (this.version.equals(that.version()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field's hash in turn, so values equal under equals
    // share a hash.
    int h = 1;
    h *= 1000003;
    h ^= libraryName.hashCode();
    h *= 1000003;
    h ^= version.hashCode();
    return h;
  }

  @Override
  public String libraryName() {
    return libraryName;
  }

  @Override
  public String version() {
    return version;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName + ", "
        + "version=" + version
        + "}";
  }

}
