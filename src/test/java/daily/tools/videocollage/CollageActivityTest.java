/*
 * Checks CollageActivity under Robolectric: playback of the path it is given, saving to the media
 * store, sharing through a chooser or to one app, and deleting the file when it is left unsaved.
 * Each test starts it through start, which first marks the named app packages as installed, then
 * hands it a fresh empty temp file as the video. Checks on that file's existence therefore show
 * what the activity did to it.
 */
package daily.tools.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.VideoView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
	/**
	 * Parallel arrays: button i shares to package i.
	 */
	private static final int[] APP_BUTTONS = { R.id.facebook, R.id.instagram, R.id.twitter };
	private static final String[] APPS = { "com.facebook.katana", "com.instagram.android",
			"com.twitter.android" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File video;

	private CollageActivity start(String... installed) throws Exception {
		for (String name : installed) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		// Each call replaces video, so later checks refer to the most recent activity's file.
		video = folder.newFile();
		return Robolectric.buildActivity(CollageActivity.class,
				new Intent().putExtra("path", video.getPath())).setup().get();
	}

	/** The ACTION_SEND inside the chooser that the activity started last. */
	private Intent sent(CollageActivity activity) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// start.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
		return send;
	}

	@Test
	public void playsThePathWithAMediaController() throws Exception {
		VideoView videoView = (VideoView) start().findViewById(R.id.video);
		assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
		// The media controller is only reachable through VideoView's private field.
		assertNotNull(ReflectionHelpers.getField(videoView, "mMediaController"));
	}

	@Test
	public void saveRegistersTheVideoAndLeavingKeepsIt() throws Exception {
		CollageActivity activity = start();
		activity.findViewById(R.id.save).performClick();
		ShadowContentResolver.InsertStatement insert = shadowOf(
				activity.getApplication().getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		ContentValues values = insert.getContentValues();
		assertEquals(video.getPath(), values.getAsString(MediaStore.Video.VideoColumns.DATA));
		// DATE_TAKEN must match the file's modification time.
		assertEquals(video.lastModified(),
				(long) values.getAsLong(MediaStore.Video.VideoColumns.DATE_TAKEN));
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.back).performClick();
		assertTrue(video.exists());
	}

	@Test
	public void shareSendsTheVideoFile() throws Exception {
		CollageActivity activity = start();
		activity.findViewById(R.id.share).performClick();
		// A send with no package lets the chooser offer every app that accepts it.
		assertNull(sent(activity).getPackage());
		// The share's ad loads no next one, so a second tap shares at once, with no ad.
		activity.findViewById(R.id.share).performClick();
		assertNull(sent(activity).getPackage());
	}

	@Test
	public void appButtonsShareToTheirInstalledAppOnly() throws Exception {
		CollageActivity activity = start();
		for (int button : APP_BUTTONS) {
			// performClick returns false only when no click listener is set, so without the apps
			// installed the buttons do nothing.
			assertFalse(activity.findViewById(button).performClick());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A second activity, with all three packages installed and a new video file.
		activity = start(APPS);
		for (int i = 0; i < APPS.length; i++) {
			activity.findViewById(APP_BUTTONS[i]).performClick();
			assertEquals(APPS[i], sent(activity).getPackage());
		}
	}

	@Test
	public void leavingWithoutSavingDeletesTheVideo() throws Exception {
		start().findViewById(R.id.back).performClick();
		assertFalse(video.exists());
		// Both the back button and the system back key delete the file; start made a new one for
		// the second check.
		start().onBackPressed();
		assertFalse(video.exists());
	}
}
