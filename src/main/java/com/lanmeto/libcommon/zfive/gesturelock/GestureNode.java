/*
 * Holds the fixed hit box, image view and number of one lock node; the line layer hit-tests these
 * boxes and joins their centers.
 */
package com.lanmeto.libcommon.zfive.gesturelock;

import android.widget.ImageView;

/**
 * 手势密码的一个点：位置、视图和编号（1-9）
 */
public class GestureNode {
	final int leftX;
	final int rightX;
	final int topY;
	final int bottomY;
	final ImageView view;
	final int num;

	public GestureNode(int leftX, int rightX, int topY, int bottomY, ImageView view, int num) {
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		this.view = view;
		this.num = num;
	}

	int centerX() {
		return (leftX + rightX) / 2;
	}

	int centerY() {
		return (topY + bottomY) / 2;
	}

	boolean contains(float x, float y) {
		// Left and top edges count as inside, right and bottom do not, so two nodes sharing an
		// edge never both match.
		return x >= leftX && x < rightX && y >= topY && y < bottomY;
	}
}
