package frames.common.support;

import android.content.Context;

import b.b.b.a.a.b;
import com.jalroria.onamphotoframes.WeddingFrameActivity;

/** Shows the interstitial asked for on save once it has loaded, unless the activity dropped it. */
public class SaveAdListener extends b {
	public WeddingFrameActivity activity;

	public SaveAdListener(Context context, WeddingFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		// onPause, onDestroy and back set interstitialAd to null.
		if (activity.interstitialAd != null) {
			activity.interstitialAd.e();
		}
	}
}
