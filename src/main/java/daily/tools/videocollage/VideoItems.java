package daily.tools.videocollage;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * One entry of the app's online video list: its title and the address of its video.
 */
public class VideoItems {
	/** Where the list is read from: a JSON array of {"title", "url"} objects. */
	public static String listUrl = "http://localhost:8000/videos.json";

	public final String title;
	public final String url;

	public VideoItems(String title, String url) {
		this.title = title;
		this.url = url;
	}

	/**
	 * Returns the list at once and fills it from a background thread, as Android refuses network
	 * use on the main thread. A list that can't be read leaves it empty.
	 */
	public static ArrayList<VideoItems> fetchItems() {
		final ArrayList<VideoItems> items = new ArrayList<VideoItems>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(listUrl).openStream()) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					JSONArray array = new JSONArray(body.toString("UTF-8"));
					ArrayList<VideoItems> read = new ArrayList<VideoItems>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						read.add(new VideoItems(item.getString("title"), item.getString("url")));
					}
					synchronized (items) {
						items.addAll(read);
					}
				} catch (Exception e) {
					Log.w("VideoItems", "The video list can't be read from " + listUrl, e);
				}
			}
		}).start();
		return items;
	}
}
