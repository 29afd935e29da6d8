/*
 * Checks that the frame picker shows one image per FRAMES entry, that its back button finishes it,
 * and that tapping a frame opens Collage with that frame's index.
 */
package daily.tools.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

	@Test
	public void gridListsEveryFrameAndBackCloses() {
		GridActivity activity = Robolectric.setupActivity(GridActivity.class);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// The adapter's count must equal FRAMES.length, since Collage indexes FRAMES with the
		// chosen position.
		assertEquals(Collage.FRAMES.length, grid.getAdapter().getCount());
		for (int i = 0; i < Collage.FRAMES.length; i++) {
			assertTrue(grid.getAdapter().getView(i, null, grid) instanceof ImageView);
		}
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappedFrameOpensCollageWithItsIndex() {
		GridActivity activity = Robolectric.setupActivity(GridActivity.class);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		for (int position : new int[] { 2, 1 }) {
			// Positions are tapped out of order, 2 then 1, so each check sees a different index;
			// the static selectedPosition must follow each tap.
			grid.performItemClick(null, position, position);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Collage.class.getName(), started.getComponent().getClassName());
			assertEquals(position, started.getIntExtra("position", -1));
			assertEquals(position, GridActivity.selectedPosition);
		}
	}
}
