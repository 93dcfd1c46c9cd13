// Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView), which no
// registry serves here: a plain View that loads no ad; destroy() has nothing to release.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
        // No ad is ever loaded, so there is nothing to release.
    }
}
