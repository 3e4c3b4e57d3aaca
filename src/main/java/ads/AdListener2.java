package ads;

/**
 * Ad events for the ad helpers. Every method is a no-op unless overridden; the helpers' short
 * names pass on to the names listeners override.
 */
public abstract class AdListener2 {

    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }

    public void onAdShown() {
    }

    public void onAdDismissed() {
    }

    public void onAdLoading() {
    }

    public void onRewardEarned() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
        onAdDismissed();
    }

    public void onAdRequested() {
        onAdLoading();
    }

    public void onLoaded() {
        onAdLoaded();
    }

    public void onFailed() {
        onAdFailed();
    }

    public void onShowStart() {
        onAdOpened();
    }

    public void onReward() {
        onRewardEarned();
    }

    public void onDismissed() {
        onAdDismissed();
    }

    public void onLoading() {
        onAdLoading();
    }

    public void onShown() {
        onAdShown();
    }
}
