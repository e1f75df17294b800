/*
 * Draws a viewfinder overlay: a rectangle inset by a ninth of the width on each side and a tenth
 * of the height top and bottom. Everything outside it is dimmed, and its edge gets a white
 * outline.
 */
package com.quanevo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/**
 * 取景框：框外变暗并描出框线，框与拍照后裁剪的区域一致
 */
public class DrawViewFrame extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.WHITE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int left = width / 9;
		int top = height / 10;
		canvas.save();
		// The DIFFERENCE clip limits drawColor to the area outside the frame; for a 900x1000 view
		// the frame runs from 100,100 to 800,900. Alpha 0x99 of 0xFF gives about 60% black.
		canvas.clipRect(left, top, width - left, height - top, Region.Op.DIFFERENCE);
		canvas.drawColor(0x99000000);
		// restore drops the clip so the outline below is drawn on the frame edge itself.
		canvas.restore();
		canvas.drawRect(left, top, width - left, height - top, paint);
	}
}
