/*
 * Tests WeddingFrameActivity under Robolectric, starting it through `start()` from the package's
 * launch intent, with or without a 3000x2000 blue JPEG and frame index 3. The helpers build finger
 * MotionEvents from x,y pairs, compare the frame background with a drawable by pixels, and wait on
 * the main looper for the saving thread to close the dialog. The `controller` field keeps the last
 * started activity, so a test can pause it while a save is still running. The tests cover the
 * frame and photo chosen at start, dragging and pinching, moving the label, picking a frame,
 * saving with its ad request, and sharing.
 */
package com.jalroria.onamphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;

import frames.common.support.SaveAdListener;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeddingFrameActivityTest {
	/**
	 * Each `start` call replaces this, so `controller.pause()` acts on the most recently started
	 * activity.
	 */
	private ActivityController<WeddingFrameActivity> controller;

	/** Starts the manifest's launcher activity, with a 3000x2000 photo and frame 3 if asked. */
	private WeddingFrameActivity start(boolean withPhoto) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Using the launch intent also checks that the manifest's launcher is
		// WeddingFrameActivity; the photo extras are added to that same intent.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WeddingFrameActivity.class.getName(), intent.getComponent().getClassName());
		if (withPhoto) {
			File photo = new File(app.getCacheDir(), "photo.jpg");
			// The photo is solid blue, so the save test can tell photo pixels from frame pixels.
			Bitmap bitmap = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.BLUE);
			try (FileOutputStream out = new FileOutputStream(photo)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			intent.putExtra("imgpath", photo.getPath()).putExtra("imgframe", 3);
		}
		// `setup()` takes the activity through create and resume and makes it visible, so its
		// views are laid out and have real sizes.
		controller = Robolectric.buildActivity(WeddingFrameActivity.class, intent).setup();
		return controller.get();
	}

	private static boolean showsFrame(WeddingFrameActivity activity, int frameId) {
		// The test reads the frame resource separately, so the comparison is by pixels with
		// `sameAs`, not by object identity.
		Bitmap frame = ((BitmapDrawable) activity.getDrawable(frameId)).getBitmap();
		return ((BitmapDrawable) activity.frameImageView.getBackground()).getBitmap().sameAs(frame);
	}

	private static MotionEvent touch(int action, float... xy) {
		// `xy` holds one x,y pair per pointer, so four floats give two pointers with ids 0 and 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// No event time, meta or button state, a precision of 1, device 0 and no flags; only the
		// source marks it as a touchscreen event.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Waits for the saving thread's dismissal to reach the main looper, running what it posts. */
	private static void finishSaving(WeddingFrameActivity activity) throws Exception {
		// The dismissal comes from another thread, so this polls every 10 ms for at most 500
		// rounds, about 5 s, and idles the looper each time to run what was posted.
		for (int i = 0; i < 500 && activity.progressDialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One last idle runs anything posted after the dialog closed, or left over when the limit
		// was reached.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithPhotoUnderChosenFrameOrDefaults() throws Exception {
		WeddingFrameActivity activity = start(true);
		Bitmap shown = ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap();
		// The 3000x2000 photo is expected to be shown at a quarter of its size on each side.
		assertEquals(750, shown.getWidth());
		assertEquals(500, shown.getHeight());
		assertTrue(showsFrame(activity, R.drawable.bg4));

		WeddingFrameActivity plain = start(false);
		assertNull(((BitmapDrawable) plain.photoView.getDrawable()).getBitmap());
		assertTrue(showsFrame(plain, R.drawable.bg1));
	}

	@Test
	public void dragMovesAndPinchZoomsThePhoto() throws Exception {
		ImageView photo = start(true).photoView;
		// Dragging from (10,10) to (40,30) should move the image by 30 in x and 20 in y.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 30));
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(20f, values[Matrix.MTRANS_Y], 0.01f);

		// Fingers 50 apart spread to 100 about their mid point (125, 100): twice the size.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The pointer index 1 is packed into the action's upper bits; the listener reads it with
		// `getActionMasked`. The fingers start 50 apart.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100));
		// The fingers are now 100 apart, so the scale is 100 / 50 = 2 about (125,100).
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 75, 100, 175, 100));
		photo.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
		assertEquals(2f, values[Matrix.MSCALE_Y], 0.01f);
		// The drag of the first gesture is kept and scaled: 2 * 30 - 125, 2 * 20 - 100.
		assertEquals(-65f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(-60f, values[Matrix.MTRANS_Y], 0.01f);
	}

	@Test
	public void labelFollowsTheFinger() throws Exception {
		View label = start(false).frameText;
		// Checks that layout has run; with a width of 0 the centring check below would prove
		// little.
		assertTrue(label.getWidth() > 0);
		// Only a MOVE is sent, with no DOWN first, and the label must still follow it.
		label.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 300));
		// The label's top-left corner sits half its size before the finger, which centres it on
		// (200,300).
		assertEquals(200f - label.getWidth() / 2f, label.getX(), 0.01f);
		assertEquals(300f - label.getHeight() / 2f, label.getY(), 0.01f);
	}

	@Test
	public void framesDialogSetsTappedOrSelectedFrame() throws Exception {
		WeddingFrameActivity activity = start(false);
		activity.loadFramesButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose Frame here...", shadowOf(dialog).getTitle());
		Gallery gallery = dialog.findViewById(R.id.gallerydlg);
		assertEquals(15, gallery.getAdapter().getCount());
		// Gallery position 5 is expected to show bg6, one past the position, matching index 3
		// giving bg4 at start.
		gallery.performItemClick(null, 5, 5);
		assertFalse(dialog.isShowing());
		assertTrue(showsFrame(activity, R.drawable.bg6));

		activity.loadFramesButton.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		gallery = dialog.findViewById(R.id.gallerydlg);
		gallery.setSelection(7);
		// Idling delivers the selection change before the select button is pressed; position 7
		// should give bg8.
		shadowOf(Looper.getMainLooper()).idle();
		dialog.findViewById(R.id.seldlgframe).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(showsFrame(activity, R.drawable.bg8));
	}

	@Test
	public void saveWritesPictureAndAsksForAd() throws Exception {
		WeddingFrameActivity activity = start(true);
		activity.saveButton.performClick();
		finishSaving(activity);
		assertFalse(activity.progressDialog.isShowing());

		File[] saved = new File(Environment.getExternalStorageDirectory(), "OnamPhotoFrames").listFiles();
		// Exactly one saved file is expected, named only by digits with a `.jpg` ending.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
		assertEquals("Image is Saved in  OnamPhotoFrames", ShadowToast.getTextOfLatestToast());

		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(activity.mainFrame.getWidth(), picture.getWidth());
		assertEquals(activity.mainFrame.getHeight(), picture.getHeight());
		// (2,2) should fall on the green frame and (100,100) on the blue photo beneath it.
		int frame = picture.getPixel(2, 2), photo = picture.getPixel(100, 100);
		assertTrue(Color.green(frame) > 150 && Color.blue(frame) < 100);
		assertTrue(Color.blue(photo) > 180 && Color.red(photo) < 60);
		View label = activity.frameText;
		int white = 0;
		// Scans the row through the middle of the label for near-white pixels, which shows the
		// label was drawn into the saved picture.
		for (int x = (int) label.getX(); x < label.getX() + label.getWidth(); x++) {
			int pixel = picture.getPixel(x, (int) (label.getY() + label.getHeight() / 2));
			if (Color.red(pixel) > 200 && Color.blue(pixel) > 200) {
				white++;
			}
		}
		assertTrue(white > 0);

		// No ad can load here; the request is sent, with the listener that shows the ad.
		assertEquals("placeholder-interstitial-unit", activity.interstitialAd.getAdUnitId());
		// No ad can load in the test, so the request stays pending.
		assertTrue(activity.interstitialAd.isLoading());
		assertTrue(activity.interstitialAd.getAdListener() instanceof SaveAdListener);
	}

	@Test
	public void adDroppedOnPauseIsNotShown() throws Exception {
		WeddingFrameActivity activity = start(true);
		activity.saveButton.performClick();
		AdListener listener = activity.interstitialAd.getAdListener();
		// Pausing before the saving thread finishes should make the activity drop
		// `interstitialAd`.
		controller.pause();
		finishSaving(activity);
		assertNull(activity.interstitialAd);
		// Simulates a late load after the drop: the listener finds `interstitialAd` null and must
		// return without showing an ad or throwing.
		listener.onAdLoaded();
	}

	@Test
	public void shareSendsPictureThroughFileProvider() throws Exception {
		WeddingFrameActivity activity = start(true);
		activity.shareButton.performClick();
		// Sharing writes `temp.jpg` at the top of external storage before the chooser starts.
		File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		Bitmap picture = BitmapFactory.decodeFile(temp.getPath());
		assertEquals(activity.mainFrame.getWidth(), picture.getWidth());

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file is shared through the app's FileProvider authority under the `external` path
		// name, not as a file Uri.
		assertEquals("content://com.jalroria.onamphotoframes.provider/external/temp.jpg", uri.toString());
	}
}
