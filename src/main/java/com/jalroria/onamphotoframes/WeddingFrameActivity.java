/*
 * Shows a chosen photo under a selectable decorative frame in a full-screen activity, lets the
 * user drag a text label over it, and renders the combined layout to JPEG for saving or sharing.
 * onCreate reads the photo path and starting frame index from the launching intent, decodes a
 * downsampled bitmap, and wires the three buttons to FrameActionListener, which branches on which
 * view was clicked. The frame chooser dialog writes selectedFrame through its gallery callbacks.
 * Save and share both copy mainFrame's drawing cache into a new bitmap; save also starts a
 * SavingTask thread under a progress dialog and loads an interstitial ad, whose reference the
 * lifecycle callbacks clear.
 */
package com.jalroria.onamphotoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import frames.common.support.SaveAdListener;
import frames.common.support.SavingTask;
import frames.common.support.StyleableAttrs;

import touch.gestures.PhotoTouchListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeddingFrameActivity extends Activity{
	public FrameLayout mainFrame;
	public ImageView frameImageView,shareButton,saveButton;
	public String savedFileName;
	/**
	 * Set in onCreate from the "imgpath" extra; being static, it holds the path of the most
	 * recently created instance.
	 */
	public static String imagePath; 
	public TextView frameText;
	public ImageView photoView,loadFramesButton;
	public ProgressDialog progressDialog;
    public InterstitialAd interstitialAd = null;
	/**
	 * Snapshot of mainFrame taken by the save branch, replaced on each save.
	 */
	public Bitmap savedBitmap = null;
	public AlertDialog.Builder dialogBuilder;
	public AlertDialog frameDialog;
	public AdRequest adRequest;
	// Index of the frame chosen in the gallery dialog.
	public static int selectedFrame;
	// Adapter for frames Gallery
	public class FrameGalleryAdapter extends BaseAdapter {
		public Context context;
		
		/**
		 * Recycles the styled TypedArray once read, as obtained attribute arrays must be returned.
		 */
		public FrameGalleryAdapter(Context c) {
			context = c;
			TypedArray attr = WeddingFrameActivity.this.obtainStyledAttributes(StyleableAttrs.MyGallery);
			attr.getResourceId(0, 0);
			attr.recycle();
		}

		@Override
		public int getCount() {
			// The count is tied to frameDrawables, so a drawable added there appears in the
			// gallery.
			return frameDrawables.length;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are just the position, which the selection callbacks use directly as an
			// index into frameDrawables.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call; FIT_XY stretches the frame to the view
			// bounds whatever its aspect ratio.
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(frameDrawables[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}
	}
	// Frame drawables
	public static Integer[] frameDrawables = { R.drawable.bg1, R.drawable.bg2,
		R.drawable.bg3, R.drawable.bg4,R.drawable.bg5,
		R.drawable.bg6,R.drawable.bg7,R.drawable.bg8,
		R.drawable.bg9,R.drawable.bg10,R.drawable.bg11,
		R.drawable.bg12,R.drawable.bg13,R.drawable.bg14,R.drawable.bg15,
		};
	
	// Initialize Activity
  	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.activity_wedding);
	    final int viewwidth = getWindowManager().getDefaultDisplay().getWidth();
	    final int viewheight = getWindowManager().getDefaultDisplay().getHeight();
	    AdRequest.Builder requestBuilder = new AdRequest.Builder();
	    requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
	    requestBuilder.addTestDevice("2E1F6DBB8B59767CB472E2564FE1DF99");
	    // Built once here and reused for every interstitial load in the save branch.
	    adRequest = requestBuilder.build();
 		shareButton = findViewById(R.id.sharebut);
	    frameText = findViewById(R.id.textonframe);
	    loadFramesButton = findViewById(R.id.loadframes);
	    photoView  = findViewById(R.id.imageview3);
        mainFrame = findViewById(R.id.mainframe);
	    frameImageView = findViewById(R.id.imageView1);
	    photoView.setOnTouchListener(new PhotoTouchListener(this));
	    Intent intent = getIntent();// to start this activity
	    imagePath = intent.getStringExtra("imgpath");
	    boolean sampleUser = intent.getBooleanExtra("sampleuser", false);
	    // The "imgframe" extra defaults to 0 and must lie within 0 to frameDrawables.length - 1,
	    // or the lookup throws.
	    frameImageView.setBackgroundResource(frameDrawables[intent.getIntExtra("imgframe", 0)]);
	    Bitmap selectedBm = BitmapFactory.decodeFile(intent.getStringExtra("imgpath"));
	    // Pick the largest power-of-two sample size that keeps both sides at least 400 pixels
	    Bitmap photoBitmap;
	    try {
	        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
	        boundsOptions.inJustDecodeBounds = true;
	        // A bounds-only decode fills outWidth and outHeight without allocating pixels; if the
	        // file cannot be read they stay negative and the loop below never runs.
	        BitmapFactory.decodeFile(imagePath, boundsOptions);
	        int sampleSize = 1;
	        // For a 3000x2000 image: at 1 the halves are 1500x1000, so 2; at 2 they are 750x500,
	        // so 4; at 4 the width gives 375, below 400, so decoding uses 4 and yields 750x500.
	        while (boundsOptions.outWidth / sampleSize / 2 >= 400
	                && boundsOptions.outHeight / sampleSize / 2 >= 400) {
	            sampleSize *= 2;
	        }
	        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	        decodeOptions.inSampleSize = sampleSize;
	        photoBitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);
	    } catch (Throwable e) {
	        e.printStackTrace();
	        photoBitmap = null;
	    }
	    photoView.setImageBitmap(photoBitmap);
	    saveButton=findViewById(R.id.save);
	    // Separate listener instances are fine because each compares the clicked view with the
	    // fields, so any instance handles any button.
	    loadFramesButton.setOnClickListener(new FrameActionListener());
	    shareButton.setOnClickListener(new FrameActionListener());
	    saveButton.setOnClickListener(new FrameActionListener());
	    frameText.setOnTouchListener(new View.OnTouchListener() {

	    	@Override
	        public boolean onTouch(View view, MotionEvent event) {

	            final int action = event.getAction();
	            switch (action) {

	                case MotionEvent.ACTION_MOVE:

	                    // Centres the label on the finger's raw screen position; other actions are
	                    // ignored, but returning true consumes them so MOVE events keep arriving
	                    // after DOWN.
	                    view.setX(event.getRawX() - view.getWidth() / 2.0F);

	                    view.setY(event.getRawY() - view.getHeight() / 2.0F);
	                    break;

	            }
	            return true;
	        }
	    });
	    
	}
	// Handles clicks on the frame chooser, save and share buttons.
	
	public class FrameActionListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == loadFramesButton) {
				LayoutInflater li = LayoutInflater.from(WeddingFrameActivity.this);
				View view = li.inflate(R.layout.dialoggallery, null);
				dialogBuilder = new AlertDialog.Builder(WeddingFrameActivity.this)
						.setView(view)
						.setTitle("Choose Frame here...");
				final Gallery galleryView = view
						.findViewById(R.id.gallerydlg);
				final Button selButton = view.findViewById(R.id.seldlgframe);
				galleryView.setAdapter(new FrameGalleryAdapter(WeddingFrameActivity.this));
				galleryView
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							// Selection tracks the gallery as it scrolls, so the select button
							// applies whichever frame is currently selected.
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								selectedFrame = position;
							}

							public void onNothingSelected(AdapterView<?> parent) {

							}

						});
				galleryView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(
							AdapterView<?> parent,
							View v,
							int position,
							long id) {
					// Tapping a frame applies it at once and closes the dialog, bypassing the
					// select button.
					selectedFrame = position;
					frameImageView.setBackgroundResource(frameDrawables[selectedFrame]);
					// frameDialog is assigned at create time below, before the dialog is shown, so
					// it is set whenever these callbacks can run.
					frameDialog.dismiss();
					}
				});

				selButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(
								View v) {

                        frameImageView.setBackgroundResource(frameDrawables[selectedFrame]);

                        frameDialog.dismiss();

                    }
				        });
				frameDialog = dialogBuilder.create();
				frameDialog.show();
			}
			else if(v == saveButton ){
				if (interstitialAd != null) {
		            interstitialAd = null;
	                 }
				// The progress dialog cannot be cancelled by the user (final argument false), so
				// it stays until code holding the activity dismisses it.
				progressDialog = ProgressDialog.show(WeddingFrameActivity.this, "", "Saving...", false, false);
		        // SavingTask runs on its own thread, while the capture and file write below run on
		        // the UI thread.
		        Thread mThread = new Thread(new SavingTask(WeddingFrameActivity.this));
			    mThread.start();
			    interstitialAd = new InterstitialAd(WeddingFrameActivity.this);
				interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		        interstitialAd.loadAd(adRequest);
		        interstitialAd.setAdListener(new SaveAdListener(WeddingFrameActivity.this,WeddingFrameActivity.this));
			            
			   mainFrame = findViewById(R.id.mainframe);
               frameImageView = findViewById(R.id.imageView1);
               Log.v("savebut clicked", "");
                
               // createBitmap copies the cache, so the snapshot survives disabling the cache
               // afterwards, which releases it.
               mainFrame.setDrawingCacheEnabled(true);
               mainFrame.buildDrawingCache();
               mainFrame.setDrawingCacheEnabled(true);
               savedBitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());
                mainFrame.setDrawingCacheEnabled(false);
                BitmapDrawable savedBitmapDrawable = new BitmapDrawable(savedBitmap);
              
                try {
                    // The folder is named after app_name under the external storage root; mkdirs
                    // simply does nothing when it already exists.
                    File filepath = new File(Environment.getExternalStorageDirectory() + "/"+getResources().getString(R.string.app_name)+"/");
                    filepath.mkdirs();
                    
                    savedFileName = "no";
                    // Names come from the millisecond clock, so two saves within the same
                    // millisecond would write the same file.
                    savedFileName = Long.toString(System.currentTimeMillis()) + ".jpg";
                    Log.d("image", "" + savedFileName);
                    File file = new File(filepath, savedFileName);
                    FileOutputStream fileout = new FileOutputStream(file);
                    savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
                    fileout.flush();
                    fileout.close();
             
                    String[] paths = {file.toString()};
                    // The media scan makes gallery apps list the new JPEG; the completion callback
                    // does nothing.
                    MediaScannerConnection.scanFile(WeddingFrameActivity.this, paths, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                    // Only the folder name is shown, not the full path.
                    Toast.makeText(getApplicationContext(), "Image is Saved in  " + file.getParentFile().getName(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image is not Saved", Toast.LENGTH_SHORT).show();
                }

                
			}
			
			else if(v== shareButton){
				// Sharing captures the same layout as saving but keeps the JPEG bytes in memory
				// before writing them out.
				interstitialAd = null;
                Log.v("Textbut clicked", "");
                mainFrame = findViewById(R.id.mainframe);
                mainFrame.buildDrawingCache();
                mainFrame.setDrawingCacheEnabled(true);
                Bitmap b = Bitmap.createBitmap(mainFrame.getDrawingCache());
                mainFrame.setDrawingCacheEnabled(false);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // A fixed temp.jpg is reused for every share; FileOutputStream truncates it, so an
                // older image is overwritten.
                File f = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "temp.jpg");
                try {
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image is not Shared", Toast.LENGTH_SHORT).show();
                    // On a write failure the chooser is not opened.
                    return;
                }

                // The authority string must match the manifest's FileProvider entry and that
                // provider's paths must cover the file, or getUriForFile throws
                // IllegalArgumentException.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
        	        WeddingFrameActivity.this,"com.jalroria.onamphotoframes.provider",f));

                startActivity(Intent.createChooser(share, "Share Image"));
                }
            } 
        }

  	@Override
  	public void onBackPressed() {
  	        super.onBackPressed();
  	        // The ad reference is dropped here, and likewise in onPause and onDestroy, so no
  	        // earlier ad stays held once the screen is left.
  	        interstitialAd = null;
  	}
  	@Override
        public void onDestroy() { 
  		super.onDestroy();
  		interstitialAd = null;
  	}      			
    @Override
    public void onPause() {
    	super.onPause();
    	interstitialAd = null;
  	}
}
