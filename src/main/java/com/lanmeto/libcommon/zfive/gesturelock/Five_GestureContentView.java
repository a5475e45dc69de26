/*
 * Lays out a 3x3 grid of node images for a gesture lock and pairs it with a separate line-drawing
 * view. The constructor sizes cells from the screen width, creates nine ImageViews, each with a
 * GestureNode holding the same bounds, then passes the node list, verify flag, password and
 * callback to Five_GestureDrawline. onLayout places each image at its node's rectangle, so both
 * formulas must change together. setParentView adds the line view and then this grid to a parent,
 * both sized as a width-by-width square.
 */
package com.lanmeto.libcommon.zfive.gesturelock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.zfive.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码容器
 */
public class Five_GestureContentView extends ViewGroup {
	
	/** 保存九个节点的集合 */
	private List<GestureNode> nodes;
	/** 画线的集合类 */
	private Five_GestureDrawline drawLine;
	/**
	 * Index 0 serves as the side of the square grid; each cell is a third of it.
	 */
	private int[] screenSize;//屏幕宽高
	/**
	 * Pulls the outer columns toward the center and lifts the lower rows; its value is chosen from
	 * screenSize[0] in the constructor.
	 */
	private int offset;//偏移量
	/**
	 * Each node is inset by a quarter cell on every side, which leaves it half a cell across.
	 */
	private int divisor = 4;//除数
	private int cellSize;//大小

	private Context context;

	public Five_GestureContentView(Context context, boolean isVerifyPWD,String gesturePWD,Five_GestureDrawline.GestureCallback callBack) {
		super(context);
		screenSize = ScreenUtils.getScreenSize(context);
		// Offset steps with width: up to 600 gives 35, 601 to 950 gives 50, and anything above
		// gives 70. For a width of 1080, offset is 70 and cellSize is 360.
		if(screenSize[0]<= 600){
			offset = 35;
		}else if(screenSize[0] > 600 && screenSize[0] <= 950){
			offset = 50;
		}else{
			offset = 70;
		}
		cellSize = screenSize[0]/3;
		nodes = new ArrayList<GestureNode>();
		// context and cellSize must be set before addNodes, which builds the ImageViews from
		// this.context and sizes the nodes from cellSize.
		this.context = context;
		addNodes();
		// Built after addNodes, so it receives the list already holding all nine nodes.
		drawLine = new Five_GestureDrawline(context, nodes,isVerifyPWD,gesturePWD,callBack);
	}

	/**
	 * 添加9个点，并初始化每个点的位置和状态
	 */
	private void addNodes() {
		// Child order and node order match, so child i and nodes.get(i) describe the same point,
		// labelled i + 1.
		for (int index = 0; index < 9; index++) {
			ImageView imgView = new ImageView(context);
			imgView.setBackgroundResource(R.drawable.gesture_node_normal);
			this.addView(imgView);
			invalidate();
			int rowNum = index / 3;
			int columnsNum = index % 3;
			// Each case insets the cell by a quarter, then shifts x by +offset, 0 or -offset for
			// columns 0, 1 and 2, and y by 0, -offset or -2*offset for rows 0, 1 and 2; the
			// arguments are left and right x, then top and bottom y. At width 1080, node 1 spans x
			// 160-340, y 90-270, and node 9 spans x 740-920, y 670-850.
			switch (index) {
			case 0:
				GestureNode node1 = new GestureNode(columnsNum * cellSize + cellSize / divisor + offset, columnsNum * cellSize + cellSize - cellSize / divisor + offset, rowNum * cellSize + cellSize /divisor, rowNum * cellSize + cellSize - cellSize / divisor, imgView, index + 1);
				nodes.add(node1);
				break;
			case 1:
				GestureNode node2 = new GestureNode(columnsNum * cellSize + cellSize /divisor, columnsNum * cellSize + cellSize - cellSize / divisor, rowNum * cellSize + cellSize / divisor, rowNum * cellSize + cellSize - cellSize / divisor, imgView, index + 1);
				nodes.add(node2);
				break;
			case 2:
				GestureNode node3 = new GestureNode(columnsNum * cellSize + cellSize / divisor - offset, columnsNum * cellSize + cellSize - cellSize / divisor - offset, rowNum * cellSize + cellSize / divisor, rowNum * cellSize + cellSize - cellSize / divisor, imgView, index + 1);
				nodes.add(node3);
				break;
			case 3:
				GestureNode node4 = new GestureNode(columnsNum * cellSize + cellSize / divisor + offset, columnsNum * cellSize + cellSize - cellSize / divisor + offset, rowNum * cellSize + cellSize / divisor - offset, rowNum * cellSize + cellSize - cellSize / divisor - offset, imgView, index + 1);
				nodes.add(node4);
				break;
			case 4:
				GestureNode node5 = new GestureNode(columnsNum * cellSize + cellSize / divisor, columnsNum * cellSize + cellSize - cellSize / divisor, rowNum * cellSize + cellSize / divisor - offset, rowNum * cellSize + cellSize - cellSize / divisor - offset, imgView, index + 1);
				nodes.add(node5);
				break;
			case 5:
				GestureNode node6 = new GestureNode(columnsNum * cellSize + cellSize / divisor - offset, columnsNum * cellSize + cellSize - cellSize / divisor - offset, rowNum * cellSize + cellSize / divisor - offset, rowNum * cellSize + cellSize - cellSize / divisor - offset, imgView, index + 1);
				nodes.add(node6);
				break;
			case 6:
				GestureNode node7 = new GestureNode(columnsNum * cellSize + cellSize / divisor + offset, columnsNum * cellSize + cellSize - cellSize / divisor + offset, rowNum * cellSize + cellSize / divisor - offset*2, rowNum * cellSize + cellSize - cellSize / divisor - offset*2, imgView, index + 1);
				nodes.add(node7);
				break;
			case 7:
				GestureNode node8 = new GestureNode(columnsNum * cellSize + cellSize / divisor, columnsNum * cellSize + cellSize - cellSize / divisor, rowNum * cellSize + cellSize / divisor - offset*2, rowNum * cellSize + cellSize - cellSize / divisor - offset*2, imgView, index + 1);
				nodes.add(node8);
				break;
			case 8:
				GestureNode node9 = new GestureNode(columnsNum * cellSize + cellSize / divisor - offset, columnsNum * cellSize + cellSize - cellSize / divisor - offset, rowNum * cellSize + cellSize / divisor - offset*2, rowNum * cellSize + cellSize - cellSize / divisor - offset*2, imgView, index + 1);
				nodes.add(node9);
				break;
			}
		}

	}

	/**
	 * Ignores the given bounds and repeats the rectangles from addNodes in left, top, right,
	 * bottom order, so each image matches the bounds stored in its node; only indexes 0 to 8 are
	 * placed.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int index = 0; index < this.getChildCount(); index++) {
			int rowNum = index / 3;
			int columnsNum = index % 3;
			View v = this.getChildAt(index);
			switch (index) {
			case 0:
				v.layout(columnsNum * cellSize + cellSize / divisor + offset, rowNum * cellSize + cellSize / divisor , columnsNum * cellSize + cellSize - cellSize / divisor + offset, rowNum * cellSize + cellSize - cellSize / divisor);
				break;
			case 1:
				v.layout(columnsNum * cellSize + cellSize / divisor, rowNum * cellSize + cellSize / divisor, columnsNum * cellSize + cellSize - cellSize / divisor, rowNum * cellSize +cellSize - cellSize / divisor);
				break;
			case 2:
				v.layout(columnsNum * cellSize + cellSize / divisor - offset, rowNum * cellSize + cellSize / divisor, columnsNum * cellSize + cellSize - cellSize / divisor - offset, rowNum * cellSize + cellSize - cellSize / divisor);
				break;
			case 3:
				v.layout(columnsNum * cellSize + cellSize / divisor + offset, rowNum * cellSize + cellSize / divisor - offset, columnsNum * cellSize + cellSize - cellSize / divisor + offset, rowNum * cellSize + cellSize - cellSize / divisor - offset);
				break;
			case 4:
				v.layout(columnsNum * cellSize + cellSize / divisor, rowNum * cellSize + cellSize / divisor - offset, columnsNum * cellSize + cellSize - cellSize / divisor, rowNum * cellSize + cellSize - cellSize / divisor - offset);
				break;
			case 5:
				v.layout(columnsNum * cellSize + cellSize / divisor - offset, rowNum * cellSize + cellSize / divisor - offset, columnsNum * cellSize + cellSize - cellSize / divisor - offset, rowNum * cellSize + cellSize - cellSize / divisor - offset);
				break;
			case 6:
				v.layout(columnsNum * cellSize + cellSize / divisor + offset, rowNum * cellSize + cellSize / divisor - offset*2, columnsNum * cellSize + cellSize - cellSize / divisor + offset, rowNum * cellSize + cellSize - cellSize / divisor - offset*2);
				break;
			case 7:
				v.layout(columnsNum * cellSize + cellSize / divisor, rowNum * cellSize + cellSize / divisor - offset*2, columnsNum * cellSize + cellSize - cellSize / divisor, rowNum * cellSize + cellSize - cellSize / divisor - offset*2);
				break;
			case 8:
				v.layout(columnsNum * cellSize + cellSize / divisor - offset, rowNum * cellSize + cellSize / divisor - offset*2, columnsNum * cellSize + cellSize - cellSize / divisor - offset, rowNum * cellSize + cellSize - cellSize / divisor - offset*2);
				break;
			}
		}
	}

	/**
	 * Children get the container's own measure specs; onLayout still sets the final size, a
	 * half-cell square for each of the nine.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int index = 0; index < this.getChildCount(); index++) {
			View v = this.getChildAt(index);
			v.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Both views share one square params object whose sides are the width. The line view is added
	 * first, and a ViewGroup draws children in order by default, so the node images appear above
	 * the lines.
	 */
	public void setParentView(ViewGroup parentView) {
		LayoutParams params = new LayoutParams(screenSize[0], screenSize[0]);
		this.setLayoutParams(params);
		drawLine.setLayoutParams(params);
		parentView.addView(drawLine);
		parentView.addView(this);
	}

	/**
	 * Forwards the delay to the line view; this container keeps no copy.
	 */
	public void setDelay(long delayTime) {
		drawLine.setDelay(delayTime);
	}

}
