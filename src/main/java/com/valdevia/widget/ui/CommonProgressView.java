/*
 * Draws one stroked arc inside the view's bounds and animates it without end through an
 * ObjectAnimator that drives two Property objects, the arc's sweep length and its start angle.
 * Each property setter stores its value and invalidates, so onDraw repaints with the new angles.
 * init reads the styled attributes, builds the paint, then selectAnimation builds a one-second
 * sweep animator or a two-second rotate animator. For the sweep type, attaching or becoming
 * visible starts the animator, and detaching or hiding cancels it. The rotate animator runs only
 * when startAnimation is called directly.
 */
package com.valdevia.widget.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.autonavi.minimap.common.R;

public class CommonProgressView extends View {

	public float startAngle;// 默认起始位置
	public float endAngle;// 默认结束位置
	public float strokeWidth;
	public int progressColor;// 画笔颜色
	public final static int ROTATE_ANIMATION = 0;// 旋转动画
	public final static int SWEPT_ANIMATION = 1;// 弧形动画
	public int progressType = SWEPT_ANIMATION;// 动画样式 默认弧形动画
	public float currentSweepAngle;//当前圆弧扫过的角度
	public Paint paint;

	public RectF arcRect;
	public ObjectAnimator animator;

	public float startSweep;//开始角度
	public float endSweep;//结束角度
	public float currentStartAngle;//当前起始位置

	public float getCurrentStartAngle() {
		return currentStartAngle;
	}

	public float getCurrentSweepAngle() {
		return currentSweepAngle;
	}

	/**
	 * 弧形动画至 startSweep 到 endSweep 弧形长度循环动画
	 * 旋转动画至 startAngle 到 endAngle 循环动画 超过360 继续加
	 *
	 * @param context
	 * @param attrs
	 */
	public final void init(Context context, AttributeSet attrs) {
		// Without attrs (null) the typed array holds no values, so the defaults below apply.
		TypedArray typedArray = context
				.obtainStyledAttributes(attrs, R.styleable.CommonProgressView);
		if (typedArray != null) {
			// The sweep length swings between these two values, 38 and 248 degrees by default.
			startSweep = typedArray.getFloat(R.styleable.CommonProgressView_start_sweep, 38);
			endSweep = typedArray.getFloat(R.styleable.CommonProgressView_end_sweep, 248);

			startAngle = typedArray.getFloat(R.styleable.CommonProgressView_start_angel, 270);
			// The defaults 270 and 990 differ by 720, so one cycle turns the arc twice.
			endAngle = typedArray.getFloat(R.styleable.CommonProgressView_end_angel, 990);

			progressColor = typedArray.getColor(R.styleable.CommonProgressView_progress_color,
					0xff4287ff);
			strokeWidth = typedArray
					.getDimension(R.styleable.CommonProgressView_progress_stroke_width,
							getResources().getDimension(R.dimen.progress_stroke_width));
			progressType = typedArray
					.getInt(R.styleable.CommonProgressView_progress_type, SWEPT_ANIMATION);
			typedArray.recycle();
		}
		// This paint is used as is by every onDraw call, so color and stroke width are fixed after
		// construction.
		paint = new Paint();
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(progressColor);
		paint.setStrokeWidth(strokeWidth);
		arcRect = new RectF();
		selectAnimation();
	}

	public void stopAnimation(){
		animator.cancel();
	}

	/**
	 * 旋转动画
	 */
	public final void createRotateAnimation() {
		// A full circle is drawn until the animator first writes the sweep property.
		currentSweepAngle = 360;
		PropertyValuesHolder sweepHolder = PropertyValuesHolder
				.ofFloat(sweepProperty, startSweep, endSweep, startSweep);
		PropertyValuesHolder startAngleHolder = PropertyValuesHolder
				.ofFloat(startAngleProperty, startAngle, endAngle, endAngle + 360);
		animator = ObjectAnimator.ofPropertyValuesHolder(this, sweepHolder, startAngleHolder);
		// This interpolator eases each half separately, so the arc slows at the middle keyframe as
		// well as at the ends.
		animator.setInterpolator(new DualPhaseInterpolator());
		animator.setDuration(2000);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
	}

	public final boolean isSweepType() {
		//弧形动画
		return progressType == SWEPT_ANIMATION;
	}

	public void startAnimation() {
		// Calling start again on an animator that is already running is avoided here.
		if (animator.isStarted()) {
			return;
		}
		animator.start();
	}

	public final void selectAnimation() {
		switch (progressType) {
			case ROTATE_ANIMATION:
				createRotateAnimation();
				break;
			case SWEPT_ANIMATION:
				createSweepAnimation();
				break;
		}
	}

	/**
	 * 弧形动画
	 */
	public final void createSweepAnimation() {
		PropertyValuesHolder sweepHolder = PropertyValuesHolder
				.ofFloat(sweepProperty, startSweep, endSweep, startSweep);
		PropertyValuesHolder startAngleHolder = PropertyValuesHolder
				.ofFloat(startAngleProperty, startAngle, endAngle);
		animator = ObjectAnimator.ofPropertyValuesHolder(this, sweepHolder, startAngleHolder);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(1000);
		// Each restart jumps from 990 back to 270, which is the same direction after two turns,
		// and the sweep ends where it began, so the loop looks seamless.
		animator.setRepeatMode(ObjectAnimator.RESTART);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
	}

	public CommonProgressView(Context context) {
		super(context);
		// The two Property fields are instance initializers, which run before this body, so they
		// already exist when init builds the animator.
		init(context, null);
	}

	public CommonProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CommonProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isSweepType() && getVisibility() == VISIBLE) {
			startAnimation();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by the whole stroke width leaves room for the half of the stroke that lies
		// outside the rect: a 100-pixel-wide view with a 4-pixel stroke gets a rect from 4 to 96.
		arcRect.top = arcRect.left = strokeWidth;
		arcRect.right = getWidth() - strokeWidth;
		arcRect.bottom = getHeight() - strokeWidth;
		canvas.drawArc(arcRect, currentStartAngle, currentSweepAngle, false, paint);
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == GONE || visibility == INVISIBLE) {
			stopAnimation();
		} else {
			// This callback also fires when an ancestor changes, so the view's own visibility is
			// checked before starting.
			if ((getVisibility() == VISIBLE) && isSweepType()) {
				startAnimation();
			}
		}
	}

	public void setCurrentStartAngle(float currentStartAngle) {
		this.currentStartAngle = currentStartAngle;
		invalidate();
	}

	public void setCurrentSweepAngle(float currentSweepAngle) {
		this.currentSweepAngle = currentSweepAngle;
		invalidate();
	}

	/**
	 * The animator reads and writes through get and set here, so no reflection on the name is
	 * needed.
	 */
	public Property<CommonProgressView, Float> sweepProperty = new Property<CommonProgressView, Float>(
			Float.class, "arc") {

		@Override public Float get(CommonProgressView object) {
			return object.getCurrentSweepAngle();
		}

		@Override public void set(CommonProgressView object, Float value) {
			object.setCurrentSweepAngle(value);
		}
	};

	public Property<CommonProgressView, Float> startAngleProperty = new Property<CommonProgressView, Float>(
			Float.class, "startAngel") {

		@Override public Float get(CommonProgressView object) {
			return object.getCurrentStartAngle();
		}

		@Override public void set(CommonProgressView object, Float value) {
			object.setCurrentStartAngle(value);
		}
	};

	@Override
	public void setVisibility(int visibility) {
		// Skipping an unchanged visibility avoids redundant stop and start calls.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
			if (visibility == GONE || visibility == INVISIBLE) {
				stopAnimation();
			} else {
				if (isSweepType()) {
					startAnimation();
				}
			}
		}
	}

	/**
	 * 加速减速插值器
	 */
	public static class DualPhaseInterpolator extends AccelerateDecelerateInterpolator {
		public DualPhaseInterpolator() {}

		@Override public float getInterpolation(float input) {
			// Each half of the input is stretched to 0..1, eased, then squeezed into its half of
			// the output: 0.25 gives 0.5, eased to 0.5, halved to 0.25. At 0.5 both branches give
			// 0.5, so the curve is continuous.
			if (input > 0.5) {
				return super.getInterpolation(2 * input - 1) / 2 + 0.5f;
			} else {
				return super.getInterpolation(2 * input) / 2;
			}
		}
	}
}
