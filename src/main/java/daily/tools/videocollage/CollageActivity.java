/*
 * Plays the video whose file path arrives in the "path" extra, and lets the user save it to the
 * media library, share it through a chooser, or send it to one of three specific apps. Save and
 * share first show an interstitial ad if one is loaded and run their action from the ad's close
 * callback; otherwise they run at once. The saved flag links the listeners: leaving by the back
 * view or the back key deletes the video file unless save was pressed first. Every listener and
 * both exit paths read videoPath, which onCreate sets.
 */
package daily.tools.videocollage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class CollageActivity extends Activity implements View.OnClickListener {
	VideoView videoView;
	ImageButton facebookButton;
	ImageButton instagramButton;
	ImageButton saveButton;
	ImageButton shareButton;
	ImageButton twitterButton;
	String packageName;

	Intent intent;
	String videoPath;
	ImageView backView;
	private AdView adView;
	private final String appId = "top.app.videocollage";
	private InterstitialAd interstitialAd;
	/**
	 * Set by the save button. While it is false, leaving the screen deletes the file at videoPath.
	 */
	boolean saved = false;

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Each call builds a fresh ad object and starts loading it. The close listener calls this
	 * method again, so another ad starts loading after each one is dismissed.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.inst_placement));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				super.onAdClosed();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collage);
		loadInterstitialAd();
		adView = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

		packageName = getApplicationContext().getPackageName();
		videoView = (VideoView) findViewById(R.id.video);
		facebookButton = (ImageButton) findViewById(R.id.facebook);
		instagramButton = (ImageButton) findViewById(R.id.instagram);

		shareButton = (ImageButton) findViewById(R.id.share);
		saveButton = (ImageButton) findViewById(R.id.save);
		twitterButton = (ImageButton) findViewById(R.id.twitter);
		intent = getIntent();
		backView = (ImageView) findViewById(R.id.back);
		videoPath = intent.getStringExtra("path");
		videoView.setVideoPath(videoPath);
		videoView.start();
		MediaController mediaController = new MediaController(this);
		mediaController.setMediaPlayer(videoView);
		videoView.setMediaController(mediaController);
		// Only an installed app's button gets this activity as its click listener, so taps on the
		// other buttons do nothing. Both branches set the same drawable.
		boolean facebookInstalled = isAppInstalled("com.facebook.katana");
		if (facebookInstalled) {
			facebookButton.setImageDrawable(getResources().getDrawable(
					R.drawable.facebook2));
			facebookButton.setOnClickListener(this);
		} else {
			facebookButton.setImageDrawable(getResources().getDrawable(
					R.drawable.facebook2));
		}

		boolean instagramInstalled = isAppInstalled("com.instagram.android");
		if (instagramInstalled) {
			instagramButton.setImageDrawable(getResources().getDrawable(
					R.drawable.instagram2));
			instagramButton.setOnClickListener(this);
		} else {
			instagramButton.setImageDrawable(getResources().getDrawable(
					R.drawable.instagram2));
		}

		boolean twitterInstalled = isAppInstalled("com.twitter.android");
		if (twitterInstalled) {
			twitterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.twitter2));
			twitterButton.setOnClickListener(this);
		} else {
			twitterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.twitter2));
		}
		// Save, share and back use their own listener classes, so onClick below only receives taps
		// from the three app buttons.
		saveButton.setOnClickListener(new SaveListener());
		shareButton.setOnClickListener(new ShareListener());
		backView.setOnClickListener(new BackListener());
	}

	class SaveListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With an ad ready, the save waits for onAdClosed. setAdListener replaces the
			// reloading listener from loadInterstitialAd, so closing this ad runs only the save
			// below.
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// This is set before the existence check, so a missing file also counts as
						// saved and neither exit path tries to delete it.
						saved = true;
						File videoFile = new File(videoPath);
						if (videoFile.exists()) {
							// The new MediaStore row records the absolute path in DATA and the
							// file's modification time in milliseconds as DATE_TAKEN.
							ContentValues values = new ContentValues();
							values.put(
									android.provider.MediaStore.Video.VideoColumns.DATA,
									videoFile.getPath());
							values.put(
									android.provider.MediaStore.Video.VideoColumns.DATE_TAKEN,
									videoFile.lastModified());

							getApplication()
									.getContentResolver()
									.insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											values);
							getApplication().getContentResolver().notifyChange(
									Uri.parse("file://" + videoFile.getPath()),
									null);
							Toast.makeText(CollageActivity.this, "saved",
									Toast.LENGTH_SHORT).show();

						}
					}
				});
				interstitialAd.show();
			} else {
				// The same save, run immediately when no ad is loaded.
				saved = true;
				File videoFile = new File(videoPath);
				if (videoFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(
							android.provider.MediaStore.Video.VideoColumns.DATA,
							videoFile.getPath());
					values.put(
							android.provider.MediaStore.Video.VideoColumns.DATE_TAKEN,
							videoFile.lastModified());

					getApplication()
							.getContentResolver()
							.insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									values);
					getApplication().getContentResolver().notifyChange(
							Uri.parse("file://" + videoFile.getPath()), null);
					Toast.makeText(CollageActivity.this, "saved",
							Toast.LENGTH_SHORT).show();

				}
			}
		}
	}

	class ShareListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// As with save, the share chooser opens only after the ad closes, or at once when no
			// ad is loaded.
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener(){
					@Override
					public void onAdClosed() {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						Uri myUri = Uri.fromFile(new File(videoPath));
						File sharedFile = new File(myUri.getPath());
						Log.i("DT", "" + sharedFile.toString());
						if (sharedFile.exists()) {
						}
						shareIntent.setData(myUri);
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
						startActivity(Intent.createChooser(shareIntent, "Share"));
					}
				});
				interstitialAd.show();
			} else {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				Uri myUri = Uri.fromFile(new File(videoPath));
				File sharedFile = new File(myUri.getPath());
				Log.i("DT", "" + sharedFile.toString());
				if (sharedFile.exists()) {
				}
				shareIntent.setData(myUri);
				shareIntent.setType("video/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
				startActivity(Intent.createChooser(shareIntent, "Share"));

			}
		}

	}

	class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// finish only schedules the close, so the lines after it still run and delete an
			// unsaved file.
			finish();
			if (!saved) {
				File videoFile = new File(videoPath);
				if (videoFile.exists()) {
					videoFile.delete();
				}
			}

		}

	}

	/**
	 * Only the last setType ("video/*") takes effect. setPackage limits the chooser to that
	 * single app.
	 */
	private void shareToFacebook() {
		// This is checked again at tap time, even though onCreate only wires the button when the
		// app is installed. An app removed in the meantime therefore produces the toast instead of
		// starting the chooser.
		boolean installed = isPackageInstalled("com.facebook.katana");
		if (installed) {
			Intent facebookIntent = new Intent();
			facebookIntent.setAction(Intent.ACTION_SEND);
			facebookIntent.setType("text");
			// EXTRA_TITLE carries the app_name string resource as the title.
			facebookIntent.putExtra(Intent.EXTRA_TITLE, ""
					+ getString(R.string.app_name));
			Uri myUri = Uri.fromFile(new File(videoPath));
			facebookIntent.putExtra(Intent.EXTRA_STREAM, myUri);
			facebookIntent.setType("video/*");
			facebookIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			facebookIntent.setPackage("com.facebook.katana");
			startActivity(Intent.createChooser(facebookIntent, "send"));
		} else {
			Toast.makeText(
					CollageActivity.this,
					"Sorry You have No Application Installed",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Same steps as shareToFacebook, aimed only at the package checked below.
	 */
	private void shareToInstagram() {

		boolean installed = isPackageInstalled("com.instagram.android");
		if (installed) {
			Intent instagramIntent = new Intent();
			instagramIntent.setAction(Intent.ACTION_SEND);
			instagramIntent.setType("text");
			instagramIntent.putExtra(Intent.EXTRA_TITLE, ""
					+ getString(R.string.app_name));
			Uri myUri = Uri.fromFile(new File(videoPath));
			instagramIntent.putExtra(Intent.EXTRA_STREAM, myUri);
			instagramIntent.setType("video/*");
			instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			instagramIntent.setPackage("com.instagram.android");
			startActivity(Intent.createChooser(instagramIntent, "send"));
		} else {
			Toast.makeText(
					CollageActivity.this,
					"Sorry You have No Application Installed",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true when the package is found.
	 */
	private boolean isPackageInstalled(String packagename) {
		// getPackageInfo throws NameNotFoundException for an unknown package. The GET_ACTIVITIES
		// flag only adds activity data to the result, and the result is discarded.
		boolean installed;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;

	}

	/**
	 * Same steps as shareToFacebook, for a third package.
	 */
	private void shareToTwitter() {

		boolean installed = isPackageInstalled("com.twitter.android");
		if (installed) {
			Intent twitterIntent = new Intent();
			twitterIntent.setAction(Intent.ACTION_SEND);
			twitterIntent.setType("text");
			twitterIntent.putExtra(Intent.EXTRA_TITLE, ""
					+ getString(R.string.app_name));
			Uri myUri = Uri.fromFile(new File(videoPath));
			twitterIntent.putExtra(Intent.EXTRA_STREAM, myUri);
			twitterIntent.setType("video/*");
			twitterIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			twitterIntent.setPackage("com.twitter.android");
			startActivity(Intent.createChooser(twitterIntent, "send"));
		} else {
			Toast.makeText(
					CollageActivity.this,
					"Sorry You have No Application Installed",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Deletion runs after super, which finishes the activity. A save made earlier on this
		// screen keeps the file.
		super.onBackPressed();
		if (!saved) {
			File videoFile = new File(videoPath);
			if (videoFile.exists()) {
				videoFile.delete();
			}
		}
	}

	/**
	 * onCreate uses this to decide which app buttons get a listener. It returns false only when
	 * the package manager throws NameNotFoundException.
	 */
	private boolean isAppInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getApplicationInfo(packagename, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public void onClick(View v) {
		// Any id other than the three listed falls through and is ignored.
		switch (v.getId()) {
		case R.id.facebook:
			shareToFacebook();
			break;
		case R.id.instagram:
			shareToInstagram();
			break;
		case R.id.twitter:
			shareToTwitter();
			break;
		}
	}
}
