// Stand-in for the ad service's banner view, which is not rebuilt here: no network, no ads.
// It is a plain view that only marks where the banner stands on the screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The real service would fetch and show an ad; the stand-in shows nothing. */
    public void loadAd(AdRequest request) {
    }
}
