/*
 * Stand-in for the ad service's banner view. No ad network is reached here: the view stays
 * empty, and loadAd answers its listener later, on the main thread, that no ad was loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored in this stub; the SDK's loadAd throws when the size or unit id is not set.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // 3: no ad to show
                    mListener.onAdFailedToLoad(3);
                }
            }
        });
    }
}
