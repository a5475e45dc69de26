/*
 * Turns a finger stroke over the lock nodes into a code. onTouchEvent hit-tests each touch point
 * and appends newly entered nodes to an ordered path. Lifting or cancelling ends the input, and
 * finishInput either reports the code or compares it with the stored password. onDraw renders that
 * shared path. After an input the view stays locked until the reset scheduled by setDelay runs, so
 * the host must call setDelay before another attempt.
 */
package com.lanmeto.libcommon.zfive.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的连线层：记录经过的点，抬起手指时校验或交出密码（点编号依次相连，如 "1235"）
 */
public class Five_GestureDrawline extends View {

	public interface GestureCallback {
		/** 非校验模式下，输入完成的密码 */
		void onGestureCodeInput(String inputCode);

		void checkedSuccess();

		void checkedFail();
	}

	private final List<GestureNode> nodes;
	private final List<GestureNode> path = new ArrayList<GestureNode>();
	private final boolean isVerify;
	private final String passWord;
	private final GestureCallback callBack;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float moveX;
	private float moveY;
	private boolean fingerDown;
	/** 一次输入结束后，清除前不再接受输入 */
	private boolean locked;

	public Five_GestureDrawline(Context context, List<GestureNode> nodes, boolean isVerify, String passWord, GestureCallback callBack) {
		super(context);
		this.nodes = nodes;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
		paint.setColor(Color.parseColor("#2F80ED"));
	}

	private GestureNode nodeAt(float x, float y) {
		for (GestureNode node : nodes) {
			if (node.contains(x, y)) {
				return node;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, touches are consumed and ignored, so the finished path and its colors stay
		// on screen.
		if (locked) {
			return true;
		}
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			fingerDown = true;
			GestureNode node = nodeAt(moveX, moveY);
			// Each node joins the path once; crossing it again adds nothing.
			if (node != null && !path.contains(node)) {
				node.view.setSelected(true);
				path.add(node);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			fingerDown = false;
			// A touch that hit no node leaves the path empty, so nothing is reported and the view
			// stays unlocked.
			if (!path.isEmpty()) {
				locked = true;
				finishInput();
			}
			break;
		}
		invalidate();
		return true;
	}

	private void finishInput() {
		StringBuilder code = new StringBuilder();
		for (GestureNode node : path) {
			// Node numbers are concatenated in touch order, so nodes 7, 4 and 1 give "741".
			code.append(node.num);
		}
		if (!isVerify) {
			callBack.onGestureCodeInput(code.toString());
		} else if (code.toString().equals(passWord)) {
			callBack.checkedSuccess();
		} else {
			// On a mismatch the path nodes are marked activated and the line takes the second
			// color until the setDelay reset restores both.
			for (GestureNode node : path) {
				node.view.setActivated(true);
			}
			paint.setColor(Color.parseColor("#E53935"));
			invalidate();
			callBack.checkedFail();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 1; i < path.size(); i++) {
			canvas.drawLine(path.get(i - 1).centerX(), path.get(i - 1).centerY(), path.get(i).centerX(), path.get(i).centerY(), paint);
		}
		// While the finger is down, a trailing segment runs from the last node to the current
		// touch point.
		if (fingerDown && !path.isEmpty()) {
			GestureNode last = path.get(path.size() - 1);
			canvas.drawLine(last.centerX(), last.centerY(), moveX, moveY, paint);
		}
	}

	/**
	 * 延时清除连线和点的状态，之后可再次输入
	 */
	public void setDelay(long delayTime) {
		// This runnable is the only place locked is cleared; it runs on the UI thread after
		// delayTime ms.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				for (GestureNode node : path) {
					node.view.setSelected(false);
					node.view.setActivated(false);
				}
				path.clear();
				paint.setColor(Color.parseColor("#2F80ED"));
				locked = false;
				invalidate();
			}
		}, delayTime);
	}
}
