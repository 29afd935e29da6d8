/*
 * Runs Collage end to end with real jcodec encoding. It writes solid-colour clips, answers each
 * cell's picker with one, taps Make, and waits for the background thread to open the result
 * screen. The made video is decoded again to check where each clip's colour lands and how many
 * frames it has. A second test covers an empty cell and files that are not video.
 */
package daily.tools.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridLayout;

import java.io.File;
import java.nio.file.Files;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A clip of one solid colour, given as RGB. jcodec decodes its own clips with their contrast
	 * stretched, so the tests take colours that the stretch leaves as they are.
	 */
	private File clip(int frames, int... colour) throws Exception {
		File file = folder.newFile();
		SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
		Picture picture = Picture.create(64, 48, ColorSpace.RGB);
		byte[] data = picture.getPlaneData(0);
		for (int i = 0; i < data.length; i++) {
			// Samples are stored as signed bytes offset by 128, so 255 becomes 127 and 0 becomes
			// -128; i % 3 cycles through R, G and B of each interleaved pixel.
			data[i] = (byte) (colour[i % 3] - 128);
		}
		for (int i = 0; i < frames; i++) {
			encoder.encodeNativeFrame(picture);
		}
		encoder.finish();
		return file;
	}

	private Collage start(int position) {
		return Robolectric.buildActivity(Collage.class,
				new Intent().putExtra("position", position)).setup().get();
	}

	/** Taps the cell and answers the video picker with the file. */
	private void pick(Collage activity, int cell, File clip) {
		((GridLayout) activity.findViewById(R.id.cells)).getChildAt(cell).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("video/*", picker.getType());
		// receiveResult delivers to onActivityResult with the request code the cell used, so the
		// clip lands in that cell.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(clip)));
	}

	/** Lets the Make thread run until it starts a screen or shows a toast other than the last. */
	private Intent waitForStart(Collage activity, String lastToast) throws Exception {
		// Waits at most 400 rounds of 50 ms, which is 20 seconds. String.valueOf turns a null
		// toast into "null", so with lastToast null the wait lasts until any toast appears.
		for (int i = 0; i < 400 && String.valueOf(lastToast)
				.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
			Thread.sleep(50);
			// Idling the main looper runs what the Make thread posted with runOnUiThread.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	private static void assertColour(Picture rgb, int x, int y, int... colour) {
		for (int c = 0; c < 3; c++) {
			int value = rgb.getPlaneData(0)[(y * rgb.getWidth() + x) * 3 + c] + 128;
			// A tolerance of 24 absorbs the lossy encoding.
			assertEquals(colour[c], value, 24);
		}
	}

	@Test
	public void makesTheFramesCollageAsLongAsItsShortestClip() throws Exception {
		// Frame 0 has 2 columns and 1 row, so each cell is 240 wide and 480 high: red on the left
		// for 3 frames, blue on the right for 5.
		Collage activity = start(0);
		pick(activity, 0, clip(3, 255, 0, 0));
		pick(activity, 1, clip(5, 0, 0, 255));
		activity.findViewById(R.id.make).performClick();
		Intent started = waitForStart(activity, null);
		assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());

		File video = new File(started.getStringExtra("path"));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				video.getParentFile());
		FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
		int frames = 0;
		for (Picture frame; (frame = grab.getNativeFrame()) != null; frames++) {
			Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
			ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
			// These points are the centres of the left and right cells.
			assertColour(rgb, 120, 240, 255, 0, 0);
			assertColour(rgb, 360, 240, 0, 0, 255);
		}
		assertEquals(3, frames);
	}

	@Test
	public void makeNeedsAReadableClipInEveryCell() throws Exception {
		Collage activity = start(2);
		activity.findViewById(R.id.make).performClick();
		assertEquals("Pick a clip for every cell", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		File notAVideo = folder.newFile();
		// Bytes that are not a video make compose fail, which takes the error path.
		Files.write(notAVideo.toPath(), "not a video".getBytes("UTF-8"));
		for (int cell = 0; cell < 4; cell++) {
			pick(activity, cell, notAVideo);
		}
		activity.findViewById(R.id.make).performClick();
		// Passing the first toast's text lets the wait end as soon as the error toast replaces it.
		assertNull(waitForStart(activity, "Pick a clip for every cell"));
		assertEquals("A clip can't be read", ShadowToast.getTextOfLatestToast());
	}
}
