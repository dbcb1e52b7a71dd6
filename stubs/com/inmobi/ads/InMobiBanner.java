// Stand-in for the ad SDK's banner view: there is no ad network here, so every load fails.
package com.inmobi.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

public class InMobiBanner extends View {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    private BannerAdListener listener;
    private boolean autoRefresh;
    private int refreshInterval;

    public InMobiBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /**
     * The failure reaches the listener synchronously inside load, whereas the SDK reports load
     * results to the listener after an asynchronous request.
     */
    public void load(Context context) {
        listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No ad network"));
    }
}
