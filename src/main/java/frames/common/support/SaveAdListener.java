package frames.common.support;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.jalroria.onamphotoframes.WeddingFrameActivity;

/** Shows the interstitial asked for on save once it has loaded, unless the activity dropped it. */
public class SaveAdListener extends AdListener {
	public WeddingFrameActivity activity;

	public SaveAdListener(Context context, WeddingFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		// onPause, onDestroy and back set interstitialAd to null.
		if (activity.interstitialAd != null) {
			activity.interstitialAd.show();
		}
	}
}
