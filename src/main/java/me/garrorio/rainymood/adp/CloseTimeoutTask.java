/*
 * Runs on a java.util.Timer thread and only forwards to the adapter's onClosedTimeOut; until it
 * runs or is cancelled, the task holds the adapter strongly.
 */
package me.garrorio.rainymood.adp;

import java.util.TimerTask;

// Closes a shown interstitial that was not closed in time.
final class CloseTimeoutTask extends TimerTask {

    private final RainymoodInterstitialCustomEventPlatformAdapter adapter;

    CloseTimeoutTask(RainymoodInterstitialCustomEventPlatformAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.onClosedTimeOut();
    }
}
