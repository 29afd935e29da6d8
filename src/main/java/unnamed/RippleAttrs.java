package unnamed;

import daily.tools.videocollage.R;

/**
 * Hands on the RippleBackground styleable that aapt generates from res/values.
 */
public final class RippleAttrs {
	public static final class styleable {
		public static final int[] RippleBackground = R.styleable.RippleBackground;
	}
}
