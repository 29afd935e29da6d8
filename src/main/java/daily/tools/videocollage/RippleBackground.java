/*
 * A RelativeLayout that draws concentric circles which repeatedly grow and fade, staggered in time
 * so they look like ripples. init reads the look and timing from XML attributes, adds one circle
 * child per ripple and builds three endless animators for each circle. startRippleAnimation makes
 * the circles visible and starts the animators together, and detaching from the window cancels
 * them. The circles draw with the outer view's paint and stroke width.
 */
package daily.tools.videocollage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout {

	private int rippleColor;
	private float radius;
	private float strokeWidth;
	private int duration;
	private int rippleCount;
	private int delayBetween;
	private Paint paint;
	private boolean animating = false;
	private LayoutParams layoutParams;
	private ArrayList<Animator> animators;
	private AnimatorSet animatorSet;
	private ArrayList<RippleCircleView> rippleViews = new ArrayList<>();
	private float scale;
	private int style;

	/**
	 * Skips init, so animatorSet stays null and no circles exist. Calling startRippleAnimation
	 * requires one of the attribute constructors.
	 */
	public RippleBackground(Context context) {
		super(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// In the layout editor, init returns early, leaving the same state as the one-argument
		// constructor.
		if (isInEditMode())
			return;

		if (null == attrs) {
			throw new IllegalArgumentException(
					"Attributes should be provided to this view,");
		}

		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RippleBackground);
		rippleColor = typedArray.getColor(
				R.styleable.RippleBackground_rb_color,
				getResources().getColor(R.color.rippelColor));
		strokeWidth = typedArray.getDimension(
				R.styleable.RippleBackground_rb_strokeWidth,
				getResources()
						.getDimension(R.dimen.rippleStrokeWidth));
		radius = typedArray.getDimension(R.styleable.RippleBackground_rb_radius,
				getResources().getDimension(R.dimen.rippleRadius));
		duration = typedArray.getInt(R.styleable.RippleBackground_rb_duration, 3000);
		rippleCount = typedArray.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
		scale = typedArray.getFloat(R.styleable.RippleBackground_rb_scale, 6f);
		style = typedArray.getInt(R.styleable.RippleBackground_rb_type, 0);
		typedArray.recycle();
		// With the defaults of 3000 ms and 6 ripples the delay is 500 ms, so ripple i starts at
		// i*500 ms. rippleCount must not be zero, because this integer division would then throw.
		delayBetween = duration / rippleCount;
		paint = new Paint();
		paint.setAntiAlias(true);
		// Style 0 fills the circles and zeroes strokeWidth so they use the whole radius. Any other
		// value draws rings.
		if (style == 0) {
			strokeWidth = 0;
			paint.setStyle(Paint.Style.FILL);
		} else
			paint.setStyle(Paint.Style.STROKE);
		paint.setColor(rippleColor);
		// Each circle view is a square with side 2*(radius+strokeWidth); for example, radius 64
		// and stroke 2 give 132 px. All children share this one params object.
		layoutParams = new LayoutParams((int) (2 * (radius + strokeWidth)),
				(int) (2 * (radius + strokeWidth)));
		layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		layoutParams.addRule(CENTER_IN_PARENT, TRUE);

		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		animators = new ArrayList<>();

		// For each ripple, scale X and Y go from 1 to scale and alpha goes from 1 to 0 over
		// duration. All three restart forever with the same start delay, so they stay in step.
		for (int i = 0; i < rippleCount; i++) {
			RippleCircleView rippleView = new RippleCircleView(getContext());
			addView(rippleView, layoutParams);
			rippleViews.add(rippleView);

			final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(
					rippleView, "ScaleX", 1.0f, scale);
			scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
			scaleXAnimator.setStartDelay(i * delayBetween);
			scaleXAnimator.setDuration(duration);
			animators.add(scaleXAnimator);

			final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(
					rippleView, "ScaleY", 1.0f, scale);
			scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
			scaleYAnimator.setStartDelay(i * delayBetween);
			scaleYAnimator.setDuration(duration);
			animators.add(scaleYAnimator);

			final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
					rippleView, "Alpha", 1.0f, 0f);
			alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
			alphaAnimator.setStartDelay(i * delayBetween);
			alphaAnimator.setDuration(duration);
			animators.add(alphaAnimator);
		}

		// The set's interpolator applies to every child animator. playTogether starts them all at
		// once, and their own start delays provide the stagger.
		animatorSet.playTogether(animators);
	}

	public void startRippleAnimation() {
		// Guards against a second start. Only leaving the window clears the flag.
		if (!isAnimating()) {
			for (RippleCircleView rippleView : rippleViews) {
				rippleView.setVisibility(VISIBLE);
			}
			animatorSet.start();
			animating = true;
		}
	}

	public boolean isAnimating() {
		return animating;
	}

	/** The animators repeat forever, so they are cancelled once the view leaves its window. */
	@Override
	protected void onDetachedFromWindow() {
		if (animatorSet != null)
			animatorSet.cancel();
		animating = false;
		super.onDetachedFromWindow();
	}

	class RippleCircleView extends View {

		public RippleCircleView(Context context) {
			super(context);
			// Each circle stays hidden until startRippleAnimation shows it.
			this.setVisibility(INVISIBLE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			// Draws in the top-left square of the view. For example, 132x132 gives centre (66,66)
			// and radius 66 minus strokeWidth, which keeps a stroked ring inside the bounds.
			int halfSide = Math.min(width, height) / 2;
			canvas.drawCircle(halfSide, halfSide,
					halfSide - strokeWidth, paint);
		}
	}
}
