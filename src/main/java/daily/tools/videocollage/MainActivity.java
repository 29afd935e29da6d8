/*
 * Start screen: runs the ripple animation, preloads an interstitial ad and, when a network
 * connection is active, fetches video items into a list. The start button opens GridActivity after
 * the ad is shown and dismissed if one is loaded, or immediately otherwise.
 */
package daily.tools.videocollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends Activity {
	TextView startButton;
	private InterstitialAd interstitialAd;
	ArrayList<VideoItems> items = new ArrayList<VideoItems>();
	int index = 0;

	/**
	 * Same reloading pattern as in CollageActivity: after each close, a new ad starts loading.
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
		setContentView(R.layout.activity_main);
		loadInterstitialAd();
		RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
		rippleBackground.startRippleAnimation();
		startButton = (TextView) findViewById(R.id.start);
		startButton.setOnClickListener(new StartListener());
		// Without a connection, items stays the empty list created with the field.
		if (isNetworkAvailable()) {
			items = VideoItems.fetchItems();
		}
	}

	class StartListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				// Replacing the listener means this close opens the grid instead of loading a new
				// ad.
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						startActivity(new Intent(MainActivity.this,
								GridActivity.class));
					}
				});
				interstitialAd.show();
			} else {
				startActivity(new Intent(MainActivity.this, GridActivity.class));
			}
		}
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the null check turns
		// that into false.
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}
}
