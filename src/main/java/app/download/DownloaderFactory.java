/*
 * Builds Downloader instances for injection: get constructs a fresh downloader and injects
 * settings from the provider on every call.
 */
package app.download;

import app.core.PreferenceStore;

import javax.inject.Provider;

public final class DownloaderFactory implements Provider<Downloader> {
  private final Provider<PreferenceStore> settingsProvider;

  public DownloaderFactory(Provider<PreferenceStore> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public Downloader get() {
    Downloader instance = newInstance();
    DownloaderInjector.injectSettings(instance, settingsProvider.get());
    return instance;
  }

  public static DownloaderFactory create(Provider<PreferenceStore> settingsProvider) {
    return new DownloaderFactory(settingsProvider);
  }

  /**
   * Leaves settings null; only get wires it.
   */
  public static Downloader newInstance() {
    return new Downloader();
  }
}
