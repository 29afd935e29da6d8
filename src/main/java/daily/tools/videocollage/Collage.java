/*
 * Lets the user pick a video clip for each cell of a grid and renders them into one square MP4 in
 * the shared Movies folder. Each cell starts a video picker, and the picked clip comes back under
 * the cell's index. Make checks that every cell has a clip, then a background thread runs compose,
 * and the main thread opens CollageActivity on the file or shows an error toast.
 */
package daily.tools.videocollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * Makes the collage video for the frame chosen in GridActivity: a clip is picked for each cell of
 * the frame, and Make composes them into one MP4 that CollageActivity then plays.
 */
public class Collage extends Activity {
	/** Columns and rows of each frame, in the order of ImageAdapter's thumbnails. */
	static final int[][] FRAMES = { { 2, 1 }, { 1, 2 }, { 2, 2 } };
	/** Width and height of the collage video. */
	static final int SIZE = 480;
	/**
	 * Child i is the cell for clips[i], since cells are added in clip order.
	 */
	GridLayout cells;
	int columns;
	Uri[] clips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collage_maker);
		// The position extra indexes FRAMES directly and defaults to 0; for 2 the frame is {2, 2},
		// which gives 2 columns and 4 clips.
		int[] frame = FRAMES[getIntent().getIntExtra("position", 0)];
		columns = frame[0];
		clips = new Uri[frame[0] * frame[1]];
		cells = (GridLayout) findViewById(R.id.cells);
		cells.setColumnCount(columns);
		for (int i = 0; i < clips.length; i++) {
			TextView cell = new TextView(this);
			cell.setGravity(Gravity.CENTER);
			cell.setBackgroundColor(Color.LTGRAY);
			cell.setTextColor(Color.BLACK);
			cell.setText("Tap to pick a clip");
			cell.setOnClickListener(new CellListener(i));
			// Weight 1 on both axes, with zero width and height, makes the cells share the grid
			// equally instead of sizing to their text.
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(
					GridLayout.spec(GridLayout.UNDEFINED, 1f),
					GridLayout.spec(GridLayout.UNDEFINED, 1f));
			params.width = 0;
			params.height = 0;
			params.setMargins(4, 4, 4, 4);
			cells.addView(cell, params);
		}
		findViewById(R.id.make).setOnClickListener(new MakeListener());
		findViewById(R.id.back).setOnClickListener(new BackListener());
	}

	/**
	 * The clip picked for a cell comes back with the cell's index as the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick leaves the cell's earlier clip, if any, in place.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			clips[requestCode] = data.getData();
			TextView cell = (TextView) cells.getChildAt(requestCode);
			cell.setBackgroundColor(Color.rgb(46, 125, 50));
			cell.setTextColor(Color.WHITE);
			cell.setText("Clip chosen");
		}
	}

	class CellListener implements View.OnClickListener {
		private final int cell;

		CellListener(int cell) {
			this.cell = cell;
		}

		@Override
		public void onClick(View v) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("video/*");
			startActivityForResult(pick, cell);
		}
	}

	class MakeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Stops at the first empty cell, so no thread starts until every cell has a clip.
			for (Uri clip : clips) {
				if (clip == null) {
					Toast.makeText(Collage.this, "Pick a clip for every cell",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Encoding takes seconds, so it runs off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					File movies = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
					movies.mkdirs();
					// The millisecond timestamp keeps one collage from overwriting another.
					final File video = new File(movies, "collage_"
							+ System.currentTimeMillis() + ".mp4");
					try {
						compose(video);
						// startActivity and Toast need the main thread, so each outcome is posted
						// back to it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								startActivity(new Intent(Collage.this,
										CollageActivity.class).putExtra("path", video.getPath()));
							}
						});
					} catch (Exception e) {
						Log.e("Collage", "The collage can't be made", e);
						// A failed compose can leave a partial file, which is removed here.
						video.delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Collage.this, "A clip can't be read",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Output frame k holds frame k of every clip, scaled into its cell. The video ends with its
	 * shortest clip.
	 */
	void compose(File video) throws Exception {
		ParcelFileDescriptor[] files = new ParcelFileDescriptor[clips.length];
		try {
			FrameGrab[] grabs = new FrameGrab[clips.length];
			for (int i = 0; i < clips.length; i++) {
				files[i] = getContentResolver().openFileDescriptor(clips[i], "r");
				grabs[i] = FrameGrab.createFrameGrab(new FileChannelWrapper(
						new FileInputStream(files[i].getFileDescriptor()).getChannel()));
			}
			// Cells run row-major: with 4 clips and 2 columns, rows is 2 and clip 3 lands at x =
			// 1*480/2 = 240, y = 3/2*480/2 = 240, in a 240 by 240 cell.
			int rows = clips.length / columns;
			Picture collage = Picture.create(SIZE, SIZE, ColorSpace.RGB);
			Picture[] rgb = new Picture[clips.length];
			SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(video, 25);
			// Each pass reads one frame from every clip into the reused collage picture. When any
			// clip runs out, the loop ends before encoding, so clips of 3 and 5 frames give a
			// 3-frame video.
			frames: while (true) {
				for (int i = 0; i < clips.length; i++) {
					Picture frame = grabs[i].getNativeFrame();
					if (frame == null) {
						break frames;
					}
					// Each clip's RGB buffer is sized from its first frame and reused for the
					// rest.
					if (rgb[i] == null) {
						rgb[i] = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
					}
					ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb[i]);
					draw(rgb[i], frame.getCroppedWidth(), frame.getCroppedHeight(), collage,
							i % columns * SIZE / columns, i / columns * SIZE / rows,
							SIZE / columns, SIZE / rows);
				}
				encoder.encodeNativeFrame(collage);
			}
			encoder.finish();
		} finally {
			// Descriptors opened before a failure are closed too; slots that were never opened
			// stay null.
			for (ParcelFileDescriptor file : files) {
				if (file != null) {
					file.close();
				}
			}
		}
	}

	/**
	 * Scales the top left width x height of an RGB source into the cell at x, y of the target,
	 * nearest pixel first.
	 */
	private static void draw(Picture source, int width, int height, Picture target, int x,
			int y, int cellWidth, int cellHeight) {
		byte[] from = source.getPlaneData(0);
		byte[] to = target.getPlaneData(0);
		for (int row = 0; row < cellHeight; row++) {
			// Picks the nearest source row and multiplies it by the buffer width as stride: a
			// 48-row clip in a 480-row cell maps row 479 to 479*48/480 = 47.
			int fromRow = row * height / cellHeight * source.getWidth();
			int toRow = (y + row) * target.getWidth() + x;
			for (int column = 0; column < cellWidth; column++) {
				// Each pixel is three bytes copied together; the clip is stretched to the cell's
				// shape.
				System.arraycopy(from, (fromRow + column * width / cellWidth) * 3, to,
						(toRow + column) * 3, 3);
			}
		}
	}

	class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
