// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the banner size, with no ad to fill it.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * Fixed 50 dp here; the real smart banner varies with screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int altoDp;

    private AdSize(int altoDp) {
        this.altoDp = altoDp;
    }

    public int getHeightInPixels(Context context) {
        return (int) (altoDp * context.getResources().getDisplayMetrics().density);
    }
}
