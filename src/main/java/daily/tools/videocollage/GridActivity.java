/*
 * Shows a grid filled by ImageAdapter under a banner ad. Tapping a cell opens Collage with that
 * cell's index, and the back view closes the screen.
 */
package daily.tools.videocollage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GridActivity extends Activity {
	TextView headingView;
	private AdView adView;
	/**
	 * Public and static, so the last tapped index stays readable from other classes after this
	 * activity is gone.
	 */
	public static int selectedPosition;

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridactivity);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

		headingView = (TextView) findViewById(R.id.heading);
		ImageView backview = (ImageView) findViewById(R.id.back);
		backview.setOnClickListener(new BackListener());
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The index goes into both the static field and the "position" extra, counting from
			// zero. For example, the third cell gives 2.
			selectedPosition = position;
			startActivity(new Intent(GridActivity.this,Collage.class).putExtra("position", selectedPosition));
		}
	}

	class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();

		}

	}
}
