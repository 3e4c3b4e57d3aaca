/*
 * Assigns the package-private settings field after construction.
 */
package app.download;

import app.core.PreferenceStore;

public final class DownloaderInjector {
  public static void injectSettings(Downloader instance, PreferenceStore settings) {
    instance.settings = settings;
  }
}
