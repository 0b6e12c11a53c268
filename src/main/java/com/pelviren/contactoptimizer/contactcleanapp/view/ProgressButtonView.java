/*
 * Draws an ImageView as a square button with a progress ring behind its image. setCurrentAngle
 * stores a sweep in degrees and triggers a redraw. onDraw paints a wedge from the top over the
 * full clip area and covers its middle with a background-coloured oval inset by the stroke width.
 * ImageView then draws the image on top.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelviren.contactoptimizer.R;

public class ProgressButtonView extends ImageView {
	
	private Paint progressPaint;
	private Paint backgroundPaint;
	private RectF clipBounds;
	private RectF strokeBounds;

	private float currentAngle;

	public ProgressButtonView(Context context) {
		super(context);
		initPaints();
	}
	
	public ProgressButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ProgressButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * Computed on the first draw and reused for every later one, as is the stroke rectangle below.
	 */
	private RectF obtainClipRect(Canvas canvas) {
		if (clipBounds == null) {
			clipBounds = new RectF(canvas.getClipBounds());
		}
		return clipBounds;
	}
	
	private void initPaints() {
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(getContext().getResources().getColor(R.color.yellowish));
		
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(getContext().getResources().getColor(R.color.app_background));
	}
	
	private RectF obtainStrokeBounds(Canvas canvas) {
		if (strokeBounds == null) {
			float strokeWidth = getContext().getResources().getDimension(R.dimen.button_stroke_width);
			strokeBounds = new RectF(strokeWidth, strokeWidth, canvas.getWidth() - strokeWidth, canvas.getHeight() - strokeWidth);
		}
		return strokeBounds; 
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Start angle -90 is twelve o'clock and the sweep runs clockwise, so an angle of 90 fills
		// the quarter up to three o'clock and 360 fills the whole disc.
		canvas.drawArc(obtainClipRect(canvas), -90, currentAngle, true, progressPaint);
		// At angle 0 the wedge shows nothing, so the inner oval is skipped.
		if (currentAngle > 0) {
			canvas.drawOval(obtainStrokeBounds(canvas), backgroundPaint);
		}
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square view: the width decides both dimensions
		int spec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
		// For a width of 200 px in any mode, both specs become EXACTLY 200.
		super.onMeasure(spec, spec);
	}
	
	public void setCurrentAngle(float angle) {
		currentAngle = angle;
		invalidate();
	}
}
