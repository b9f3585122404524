// Stand-in for Google's ads SDK (an ad service, not rebuilt here): a banner view that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for no ad: the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
