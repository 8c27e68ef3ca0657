// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what MainActivity calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A banner ad: once loaded, a solid placeholder of its ad size; gone once destroyed. */
public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Fetches nothing, unlike the real SDK, which loads over the network: it just turns visible
     * and colored at once.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        setVisibility(VISIBLE);
    }

    public void destroy() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(adSize.width, widthMeasureSpec), resolveSize(adSize.height, heightMeasureSpec));
    }
}
