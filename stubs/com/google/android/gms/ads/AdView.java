// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an empty banner view; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Empty here; the real view requests an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
