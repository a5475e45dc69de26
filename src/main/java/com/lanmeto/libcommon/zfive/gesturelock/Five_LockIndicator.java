/*
 * Draws a 3×3 preview of a gesture code. The stored string is only searched for the characters '1'
 * to '9', so their order and any repeats do not matter.
 */
package com.lanmeto.libcommon.zfive.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的缩略指示器：3×3 个点，已画过的点（1-9）高亮
 */
public class Five_LockIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String path = "";

	public Five_LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		for (int i = 0; i < 9; i++) {
			// Cell i is lit when the digit '1'+i appears. In a 300×240 view each cell is 80, so
			// '6' (i 5) is drawn at (200, 120) with radius 20.
			paint.setColor(path.indexOf((char) ('1' + i)) >= 0 ? Color.parseColor("#047AFF") : Color.parseColor("#DEDEDE"));
			canvas.drawCircle(cell * (i % 3 + 0.5f), cell * (i / 3 + 0.5f), cell / 4f, paint);
		}
	}
}
