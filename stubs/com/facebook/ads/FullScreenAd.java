// Stand-in for Meta Audience Network SDK: what its full-screen ads share here: they load at once and,
// when shown, show nothing but report to their listener (posted on the main looper) as a filled ad would.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L> implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private L listener;
    private boolean loaded;
    private boolean destroyed;

    /** What a shown ad reports, in order. */
    abstract void reportShown(L listener);

    abstract void reportLoaded(L listener);

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        handler.post(() -> {
            if (destroyed) return;
            loaded = true;
            if (listener != null) reportLoaded(listener);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        handler.post(() -> {
            if (listener != null) reportShown(listener);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public class LoadConfigBuilder {
        private L listener;

        public LoadConfigBuilder withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener);
        }
    }

    public class LoadAdConfig {
        private final L listener;

        private LoadAdConfig(L listener) {
            this.listener = listener;
        }
    }
}
