/*
 * Shows one tab label as a single-line, end-ellipsized TextView with an underline View pinned to
 * the bottom of the layout. Both children are built in code during construction, so the text and
 * selection setters depend on initView having run first. One selected flag drives both the text
 * colour and whether the underline is visible. In the layout editor the view shows sample text in
 * the selected state.
 */
package com.lanmeto.transport.global.widget

import android.content.Context
import android.support.annotation.StringRes
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.utils.ViewUtils
import com.lanmeto.transport.R

/**
 * 分栏指示器view
 */
class IndicatorView : RelativeLayout {

    /**
     * Each shorter constructor delegates to the three-argument one, so initView runs exactly once
     * whichever constructor is used.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private val mContentTextSizeDp = 15
    private val mContentDefaultTextColor = ValuesUtil.getColor(R.color.black_333333)
    private val mContentSelectedTextColor = ValuesUtil.getColor(R.color.app_color)
    private lateinit var txtContent: TextView

    private val mLineMagrinLeftAndRightDp = 10
    private val mLineHeighDp = 2
    private val mLineColor = ValuesUtil.getColor(R.color.edit_focused)

    private lateinit var vLine: View

    private var selected = false



    /**
     * dp2px
     */
    private fun dp2px(dpValue: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10dp at density
        // 1.75 is 17.5 + 0.5 = 18.0, giving 18.
        val scale = context.resources.displayMetrics.density
        /**
         * float类型在转换为整数型数值时，不管小数点位数，只要将小数点后的数字四舍五入就行了
         * 相当于C语言中的(int)(f+0.5)
         */
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun initView() {
        txtContent = TextView(context)
        // The underline's RelativeLayout rules refer to the label by id, so without an id the
        // alignment rules would have nothing to anchor to.
        txtContent.id = ViewUtils.generateViewId()
        // MATCH_PARENT height with CENTER gravity keeps the text vertically centred over the whole
        // bar height.
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        txtContent.layoutParams = layoutParams
        txtContent.gravity = Gravity.CENTER
        txtContent.maxLines = 1
        txtContent.ellipsize = TextUtils.TruncateAt.END
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mContentTextSizeDp.toFloat())
        txtContent.setTextColor(mContentDefaultTextColor)
        this.addView(txtContent)

        vLine = View(context)
        var layoutParamsLine = LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(mLineHeighDp.toFloat()))
        layoutParamsLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // Aligning both edges to the label makes the line as wide as the text; the margins set
        // below then trim 10dp from each end.
        layoutParamsLine.addRule(RelativeLayout.ALIGN_LEFT,txtContent.id)
        layoutParamsLine.addRule(RelativeLayout.ALIGN_RIGHT,txtContent.id)
        layoutParamsLine.setMargins(dp2px(mLineMagrinLeftAndRightDp.toFloat()),0,dp2px(mLineMagrinLeftAndRightDp.toFloat()),0)
        vLine.layoutParams = layoutParamsLine
        vLine.setBackgroundColor(mLineColor)
        this.addView(vLine)

        // Starts unselected, so the line is INVISIBLE (it keeps its space) and the text uses the
        // default colour.
        setIndicatorSelected(false)

        if (isInEditMode) {
            setIndicatorText("指示器文本")
            setIndicatorSelected(true)
        }
    }

    /**
     * Updates the stored flag and both child views together, so the flag read by
     * isIndicatorSelected always matches what is shown.
     */
    fun setIndicatorSelected(selected: Boolean) {
        this.selected = selected
        txtContent.setTextColor(if (selected) mContentSelectedTextColor else mContentDefaultTextColor)
        vLine.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 获取分栏指示器选中状态
     */
    fun isIndicatorSelected() = selected

    fun setIndicatorText(text: String) {
        txtContent.text = text
    }

    fun setIndicatorText(@StringRes resId: Int) {
        txtContent.setText(resId)
    }

}
