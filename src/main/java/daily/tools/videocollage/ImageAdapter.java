package daily.tools.videocollage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The collage frames' thumbnails, in the order of Collage's frames: two clips side by side, two
 * one above the other, four in a 2x2 grid.
 */
public class ImageAdapter extends BaseAdapter {
	private final Context context;
	private final int[] thumbnails = { R.drawable.frame0, R.drawable.frame1,
			R.drawable.frame2 };

	public ImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return thumbnails.length;
	}

	@Override
	public Object getItem(int position) {
		return thumbnails[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView == null ? new ImageView(context)
				: (ImageView) convertView;
		imageView.setAdjustViewBounds(true);
		imageView.setImageResource(thumbnails[position]);
		return imageView;
	}
}
