package b.b.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for the ad SDK's interstitial ad; there is no ad network here. A load completes on the
 * main thread after the call returns and tells the listener set by then; e() only logs where an
 * interstitial would show.
 */
public class j {
	private final Handler handler;
	private String adUnitId;
	private b listener;

	public j(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	// Sets the ad unit id.
	public void d(String unitId) {
		adUnitId = unitId;
	}

	// Loads an ad for the request.
	public void b(d request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.a();
				}
			}
		});
	}

	// Sets the listener.
	public void c(b adListener) {
		listener = adListener;
	}

	// Shows the loaded ad.
	public void e() {
		Log.i("Interstitial", "Interstitial " + adUnitId + " would show here");
	}
}
