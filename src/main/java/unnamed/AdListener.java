package unnamed;

/**
 * The ad helper's one listener. onAdClosed is the call every screen relies on: it comes when the ad
 * is closed and also when no ad is shown at all, so the user can always go on.
 */
public interface AdListener {
    void onAdClosed();

    default void onAdShown() {
    }

    default void onAdDismissed() {
    }

    default void onAdLoaded() {
    }

    default void onAdFailed() {
    }
}
