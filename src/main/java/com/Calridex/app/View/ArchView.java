/*
 * Image view that first paints a white filled oval across the canvas clip bounds and then lets
 * ImageView draw on top, so the image appears over a white ellipse.
 */
package com.Calridex.app.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArchView extends ImageView {
	/**
	 * Reused across draws rather than allocated each frame; only its color is ever set.
	 */
	private Paint paint = new Paint();

	public ArchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ArchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArchView(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void draw(Canvas canvas) {
		Rect mRect = canvas.getClipBounds();
		canvas.save();

		paint.setColor(Color.WHITE);
		float mLeft = mRect.left;
		float mTop = mRect.top;
		float mRight = mRect.right;
		float mBottom = mRect.bottom;
		
		// The oval spans the whole clip rectangle; for example, 200 by 100 bounds give an ellipse
		// 200 wide and 100 tall.
		RectF oval = new RectF(mLeft, mTop, mRight, mBottom);
		canvas.drawOval(oval, paint);
		canvas.restore();

		super.draw(canvas);

	}

}
