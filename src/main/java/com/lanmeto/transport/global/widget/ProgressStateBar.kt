/*
 * Draws a circular progress ring with a state icon in its centre. onSizeChanged derives the
 * centre, ring width and icon sizes from the padded area, and the geometry fields stay zero until
 * it runs. onDraw then paints a full background circle, a progress arc running clockwise from the
 * top, and the icon for the current State. setProgress and setState only store a value and call
 * postInvalidate, so the redraw happens later on the UI thread.
 */
package com.lanmeto.transport.global.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * 带文件状态的圆形进度条
 *
 */
class ProgressStateBar : View {

    constructor(context: Context):this(context,null)
    constructor(context: Context,attrs:AttributeSet?):this(context,attrs,0)
    /**
     * initPaint has to run before any drawing because the paints, rect and path are lateinit;
     * initAttribute then fills in the colours, the range and the starting state.
     */
    constructor(context: Context,attrs: AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr){
        initPaint()
        initAttribute()
    }

    private lateinit var mPaint:Paint
    private lateinit var mStatePaint:Paint
    private var mStartX = 0F
    private var mStartY:Float = 0F
    private var mRoundColor = 0
    private var mRoundProgressColor = 0
    private var mRoundWidth = 0F
    private var mStateRectWidth = 0F
    private var mStateStrokeWidth = 0F
    private var mStateColor = 0
    /**
     * Kept within 0..mMaxProgress by setProgress, and mMaxProgress is fixed at 100 in
     * initAttribute.
     */
    private var mProgress = 0
    private var mMaxProgress = 0
    private lateinit var mRectF:RectF
    private lateinit var mPath: Path
    /**
     * Set to LOADING at construction; a null value would fall into the empty else branch of
     * drawProgressState and draw no icon.
     */
    private var mCurState: State? = null
    companion object {
        private val DEFAULT_ROUND_COLOR = Color.parseColor("#9b9b9b")//默认背景圆环颜色
        private val DEFAULT_ROUND_PROGRESS_COLOR = Color.parseColor("#0263F3")//默认进度条颜色

        val defaultRoundColor get() = DEFAULT_ROUND_COLOR
        val defaultRoundProgressColor get() = DEFAULT_ROUND_PROGRESS_COLOR

    }

    private fun drawProgressState(canvas: Canvas){
        mStatePaint.color = mStateColor
        mStatePaint.strokeWidth = mStateStrokeWidth
        mStatePaint.strokeCap = Paint.Cap.ROUND
        val rectHalfWidth = mStateRectWidth / 2
        when(mCurState){
            State.LOADING -> {
                //两条竖线并绘制成暂停
                var confineWidth = mStateRectWidth / 6 + mStateStrokeWidth / 2
                mPath.reset()
                mPath.moveTo(mStartX - confineWidth, mStartY - rectHalfWidth)
                mPath.lineTo(mStartX - confineWidth, mStartY + rectHalfWidth)
                // Calling moveTo before the second lineTo starts a new subpath, so the path holds
                // two separate bars instead of one connected line.
                mPath.moveTo(mStartX + confineWidth, mStartY - rectHalfWidth)
                mPath.lineTo(mStartX + confineWidth, mStartY + rectHalfWidth)
                canvas.drawPath(mPath, mStatePaint)
            }
            State.PAUSE -> {
                //三角形（播放图标）
                mPath.reset()
                // The left edge is moved right by one stroke width, and the tip sits on the centre
                // line at the right edge of the icon box.
                mPath.moveTo(mStartX - rectHalfWidth + mStateStrokeWidth, mStartY - rectHalfWidth)
                mPath.lineTo(mStartX - rectHalfWidth + mStateStrokeWidth , mStartY + rectHalfWidth)
                mPath.lineTo(mStartX + rectHalfWidth , mStartY)
                // close() adds the third side; because the paint is STROKE, only the outline is
                // drawn.
                mPath.close()
                canvas.drawPath(mPath, mStatePaint)
            }
            State.WAITING -> {
                //L形折线，表示等待
                mPath.reset()
                // A vertical leg and then a horizontal leg, both raised by one stroke width from
                // the bottom of the box; the path is left open.
                mPath.moveTo(mStartX - rectHalfWidth + mStateStrokeWidth, mStartY - rectHalfWidth )
                mPath.lineTo(mStartX - rectHalfWidth + mStateStrokeWidth , mStartY + rectHalfWidth - mStateStrokeWidth)
                mPath.lineTo(mStartX + rectHalfWidth , mStartY + rectHalfWidth - mStateStrokeWidth)
                canvas.drawPath(mPath, mStatePaint)
            }
            else -> {
            }
        }
    }

    private fun initPaint(){
        mPaint = Paint()
        mPaint.isAntiAlias = true//抗锯齿
        mPaint.style = Paint.Style.STROKE//空心画笔
        mStatePaint = Paint()
        mStatePaint.isAntiAlias = true
        mStatePaint.style = Paint.Style.STROKE
        mRectF = RectF()
        mPath = Path()
    }

    private fun initAttribute(){
        mRoundColor = DEFAULT_ROUND_COLOR
        // The icon uses the same colour as the background ring.
        mStateColor = mRoundColor
        mRoundProgressColor = DEFAULT_ROUND_PROGRESS_COLOR
        mProgress = 0
        mMaxProgress = 100
        mCurState = State.LOADING
        // In the layout editor a partial arc is shown so the progress colour can be seen in the
        // preview.
        if(isInEditMode) mProgress = 30
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //圆环
        mPaint.color = mRoundColor
        mPaint.strokeWidth = mRoundWidth
        // A stroke is centred on its path, so half the ring width is taken off the distance from
        // the centre to the left padding; this keeps the ring inside the padded square.
        val radius = mStartX - paddingLeft - mRoundWidth / 2//计算圆形的半径
        canvas.drawCircle(mStartX, mStartY, radius, mPaint)
        //进度条
        if(mProgress > 0){
            mPaint.color = mRoundProgressColor
            mRectF.set(mStartX - radius, mStartY - radius, mStartX + radius, mStartY + radius)
            // Float maths avoids integer truncation: 30 of 100 gives 108 degrees, and starting at
            // 270 puts the start of the arc at the top.
            val sweepAngle = 360.0F * mProgress / mMaxProgress
            canvas.drawArc(mRectF,270F,sweepAngle,false,mPaint)
        }
        //进度状态
        drawProgressState(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, w=120, h=100 with 10px padding on every side gives min(100, 80) = 80, a
        // centre at (50, 50), a ring width of 5.36, an icon box of 26.67 and a stroke of 5.6. The
        // square is anchored at the top-left padding, not centred in the longer axis.
        val width = min(w - paddingLeft -paddingRight,h - paddingTop - paddingBottom).toFloat()//绘图区域尺寸为padding之后的最小尺寸，不区分x，y轴
        mStartY = width / 2 + paddingTop//绘制圆心
        mStartX = width / 2 + paddingLeft
        mRoundWidth = width * 0.067f //圆环宽度
        //圆形状态矩形宽度
        mStateRectWidth = width / 3.0F
        //状态线条宽度
        mStateStrokeWidth = width * 0.07f
    }

    /**
     * 设置当前进度，在非UI线程中使用
     */
    fun setProgress(progress: Int){
        // Clamps in two steps: -5 becomes 0, and 150 becomes mMaxProgress (100).
        mProgress = if(progress < 0) 0 else progress
        mProgress = if(mProgress > mMaxProgress) mMaxProgress else mProgress
        postInvalidate()
    }

    /**
     * 设置进度状态
     */
    fun setState(state:State){
        // Only stores the state; the icon changes on the next onDraw, which postInvalidate
        // schedules.
        mCurState = state
        postInvalidate()
    }

    /**
     * 进度条中间的状态
     */
    enum class State{
        /**
         * Each value picks one branch in drawProgressState: two bars, a triangle, or an L-shaped
         * line.
         */
        LOADING, PAUSE, WAITING
    }

}
