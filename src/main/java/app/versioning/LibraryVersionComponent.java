/*
 * Builds a description of library versions for the component container. component() declares a
 * dependency on the set of all LibraryVersion components and builds the instance from that set.
 * The set is formatted once, at construction, while versions in VersionRegistry are read and
 * appended on each toDescription call, so later registrations still appear.
 */
package app.versioning;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

import java.util.Iterator;
import java.util.Set;

/** Component that records used SDK versions. */
public class LibraryVersionComponent implements VersionComponent {
  private final String libraryDescriptions;
  private final VersionRegistry
      info;

  LibraryVersionComponent(Set<LibraryVersion> libraryVersions, VersionRegistry info) {
    this.libraryDescriptions = joinLibraries(libraryVersions);
    this.info = info;
  }

  public static Component<VersionComponent> component() {
    return Component.builder(VersionComponent.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(container -> create(container))
        .build();
  }

  private static VersionComponent create(ComponentContainer container) {
    Set<LibraryVersion> libraryVersions = container.setOf(LibraryVersion.class);
    return new LibraryVersionComponent(libraryVersions, VersionRegistry.getInstance());
  }

  /**
   * Formats each entry as name/version, with single spaces between entries, in set iteration
   * order: a 1.0 and b 2.1 give "a/1.0 b/2.1", and an empty set gives "".
   */
  private static String joinLibraries(Set<LibraryVersion> libraryVersions) {
    StringBuilder builder = new StringBuilder();

    Iterator<LibraryVersion> iterator = libraryVersions.iterator();
    while (iterator.hasNext()) {
      LibraryVersion libraryVersion = iterator.next();
      builder.append(libraryVersion.libraryName());
      builder.append('/');
      builder.append(libraryVersion.version());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }

    return builder.toString();
  }

  @Override
  public String toDescription() {
    if (info.getRegisteredVersions().isEmpty()) {
      return libraryDescriptions;
    } else {
      return libraryDescriptions + " " + joinLibraries(info.getRegisteredVersions());
    }
  }
}
