// Stand-in for the ad service's banner view (Google Mobile Ads is not served here): a plain view
// that a layout can hold; loadAd serves no ad, so the view shows only its own background.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
