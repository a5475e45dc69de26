/*
 * Extends EditText so that its left and right compound icons are sized from the field's own
 * measured height, and the right icon works as a clear button. The two-argument and three-argument
 * constructors read two percentages from styled attributes and then call initView. initView
 * measures the view, sizes the icons, and installs focus and text listeners. Those listeners show
 * the right icon only while the field is enabled, focused and non-empty. onTouchEvent clears the
 * text when a touch-up lands on the right icon's strip.
 */
package com.lanmeto.anyshare.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanmeto.anyshare.R;

/**
 * 这个控件是EditText的一个扩展。左右两侧可显示图标，图标大小可通过自定义属性按比例设置；点击右侧图标清空文本。
 *
 */
public class ClipEditText extends EditText {

	private Drawable leftDrawable;// 左侧图标
	private Drawable rightDrawable;// 右侧图标

	// 图标大小 在mesure里面
	private int measuredHeight;
	/**
	 * Fraction of (measured height minus total top padding) used as the left icon's side length.
	 * The right icon uses rightRate the same way.
	 */
	private float leftRate = 0.65f;
	private static final int DEFAULT_LEFT_RATE = 65;
	private float rightRate = 0.50f;
	private static final int DEFAULT_RIGHT_RATE = 50;
	public OnHasFocusListener mOnHasFocusListener;

	public ClipEditText(Context context) {
		super(context);
		initView();
	}

	public ClipEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取自定义属性的值
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClipEditText);
		// Attribute indexes 0 and 1 are read as whole percentages, so a value of 80 gives a rate
		// of 0.8. The single-argument constructor keeps the 0.65 and 0.50 defaults.
		int leftInt = ta.getInteger(0, DEFAULT_LEFT_RATE);
		this.leftRate = (float)leftInt/100;
		int rightInt = ta.getInteger(1, DEFAULT_RIGHT_RATE);
		this.rightRate = (float)rightInt/100;

		initView();
		// Recycling after initView is fine because both rates were already copied into fields.
		ta.recycle();
	}

	public ClipEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 获取自定义属性的值
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClipEditText);
		int leftInt = ta.getInteger(0, DEFAULT_LEFT_RATE);
		this.leftRate = (float)leftInt/100;
		int rightInt = ta.getInteger(1, DEFAULT_RIGHT_RATE);
		this.rightRate = (float)rightInt/100;

		initView();
		ta.recycle();
	}

	public void setOnHasFocusListener(OnHasFocusListener l){
		mOnHasFocusListener = l;
	}


	private void initView() {
		// No layout pass has run during construction, so the view measures itself here; otherwise
		// getMeasuredHeight would still return 0.
		measureView(this);
		measuredHeight = this.getMeasuredHeight();

		/**
		 * 设置左侧图标
		 */
		leftDrawable = getCompoundDrawables()[0];
		if (leftDrawable != null) {
			// Example: with a measured height of 100 and a total top padding of 10, the left icon
			// becomes (int)(90 * 0.65) = 58 pixels square.
			leftDrawable.setBounds(0, 0,
					(int) ((measuredHeight - getTotalPaddingTop()) * leftRate),
					(int) ((measuredHeight - getTotalPaddingTop()) * leftRate));
		}

		/**
		 * 设置右侧图标
		 */
		rightDrawable = getCompoundDrawables()[2];
		if (rightDrawable != null) {
			rightDrawable.setBounds(0, 0,
					(int) ((measuredHeight - getTotalPaddingTop()) * rightRate),
					(int) ((measuredHeight - getTotalPaddingTop()) * rightRate));
		}
		//默认显示左侧图标，隐藏右侧图标
		setLeftDrawableVisiable(true);
		setRightDrawableVisiable(false);
		//焦点变化监听
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(isEnabled()){
					// A disabled field never shows the clear icon. An enabled one shows it only
					// while it has focus and holds text.
					setRightDrawableVisiable( hasFocus && !TextUtils.isEmpty(getText()) );
				}else{
					setRightDrawableVisiable(false);
				}
				if(mOnHasFocusListener != null) {
					mOnHasFocusListener.onHasFocus(view, hasFocus);
				}
			}
		});

		//输入文本监听
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if(!TextUtils.isEmpty(editable)){
					// Non-empty text shows the icon only if the field is focused, so text set
					// while unfocused keeps the icon hidden.
					setRightDrawableVisiable(isFocused());
				}else{
					setRightDrawableVisiable(false);
				}

			}
		});
	}

	public interface OnHasFocusListener{
		public void onHasFocus(View v, boolean hasFocus);
	}

	/**
	 * 手指抬起时，若点击在右侧图标区域则清空文本，并让文本框获取焦点。
	 * 
	 * 注意这里因为图标都放在右侧，所以x坐标直接使用getTotalPaddingRight()/ getPaddingRight()
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The hit area is the horizontal band covering the right icon: from width minus total
			// right padding up to width minus plain right padding. Example: width 300, total right
			// padding 60 and right padding 10 accept an x between 240 and 290. The y position is
			// not checked. A hidden icon leaves the slot null, so no clear happens.
			if (getCompoundDrawables()[2] != null &&
					event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight())) {

				// Clearing fires afterTextChanged, which hides the right icon again.
				this.setText("");

			}
			// Focus is requested on every touch-up, whether or not the icon was hit.
			this.setFocusable(true);//edittext获取焦点
			this.setFocusableInTouchMode(true);
			this.requestFocus();
			break;

		}

		// The event still reaches EditText, so cursor placement and the keyboard keep working.
		return super.onTouchEvent(event);
	}

	public void setLeftDrawableVisiable(boolean isVisiable){

		// The other three slots are read back from the current compound drawables so they are
		// preserved. Left and right rely on the bounds set in initView.
		setCompoundDrawables((isVisiable ? leftDrawable : null), getCompoundDrawables()[1], //上
				getCompoundDrawables()[2], getCompoundDrawables()[3]);

	}

	/**
	 * 设置右侧图标是否显示
	 * @param isVisiable true:显示
     */
	public void setRightDrawableVisiable(boolean isVisiable){

		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], //上
				(isVisiable ? rightDrawable : null), getCompoundDrawables()[3]);

	}

	/**
	 * 测量控件，以便取得其高度
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// During construction the view usually has no layout params yet, so a match-parent width
		// and wrap-content height are assumed.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED with size 0, so the width is not constrained by a
		// parent.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly. MATCH_PARENT and WRAP_CONTENT are negative
		// constants, so they fall to UNSPECIFIED, which lets the text size and padding decide the
		// height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

}
