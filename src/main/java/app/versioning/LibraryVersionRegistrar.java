package app.versioning;

import android.content.Context;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

/**
 * Utility class for registering library versions into {@link
 * app.versioning.LibraryVersion}.
 */
public class LibraryVersionRegistrar {

  /** Returns a {@link Component} for library name with version supplier. */
  public static Component<?> libraryComponent(
      String libraryName, VersionProvider<Context> versionProvider) {
    // Adds to the LibraryVersion set. The version is resolved from the Context only when the
    // container builds it.
    return Component.intoSetBuilder(LibraryVersion.class)
        .add(Dependency.required(Context.class))
        .factory(container -> buildVersion(libraryName, versionProvider, container))
        .build();
  }

  /** Returns a {@link Component} for library name with version. */
  public static Component<?> versionComponent(String libraryName, String version) {
    // The version is fixed at registration, unlike libraryComponent, which reads it from the
    // Context later.
    return Component.of(
        LibraryVersion.create(libraryName, version),
        LibraryVersion.class);
  }

  private static LibraryVersion buildVersion(
      String libraryName, VersionProvider versionProvider, ComponentContainer container) {
    // The Context comes from the container, which libraryComponent declares as a required
    // dependency.
    String version = versionProvider.versionOf(container.get(Context.class));
    return LibraryVersion.create(libraryName, version);
  }

  /** Interface for extracting version from a context. */
  public interface VersionProvider<T> {
    String versionOf(T input);
  }

}
