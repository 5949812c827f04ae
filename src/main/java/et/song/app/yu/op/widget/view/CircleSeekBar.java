/*
 * Draws a round countdown: a filled inner circle, a full background ring around it, a progress arc
 * growing clockwise from the top, and the remaining time as minutes:seconds in the middle. Sizes
 * and colours come from XML attributes once, in the constructor, and the paints are built from
 * them. setProgress and setMaxProgress store values and request a redraw. onDraw reads the current
 * values on each pass.
 */
package et.song.app.yu.op.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import et.song.app.yu.op.R;

public class CircleSeekBar extends View {
    private float mRadius;// 内圆的半径

    private float mRingRadius;// 圆环的半径

    private float mStrokeWidth;// 圆环的宽度

    private int mXCenter;// 圆形的x坐标

    private int mYCenter;// 圆形的y坐标

    private float mTxtHeight;// 文字的高度

    private float mTxtWidth;// 文字的宽度

    private Paint mCirclePaint;// 内圆画笔

    private Paint mRingPaintBg;// 进度条底色画笔

    private Paint mRingPaint;// 进度条画笔

    private Paint mTextPaint;// 文字画笔

    private int mCircleColor;// 内圆的颜色

    private int mRingColor;// 进度条的颜色

    private int mRingBgColor;// 进度条的底色

    private int mProgress;// 当前完成度

    /**
     * While this is 0, only the inner circle and the background ring are drawn.
     */
    private int mTotalProgress = 0;// 总进度

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

    /**
     * 自定义属性
     *
     * @param context
     * @param attrs
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleSeekBar, 0, 0);
        mRadius = typedArray.getDimension(R.styleable.CircleSeekBar_circleRadius, 80.0f);
        mStrokeWidth = typedArray.getDimension(R.styleable.CircleSeekBar_ringStrokeWidth, 10.0f);
        mCircleColor = typedArray.getColor(R.styleable.CircleSeekBar_circleColor, Color.WHITE);
        mRingColor = typedArray.getColor(R.styleable.CircleSeekBar_ringColor, Color.WHITE);
        mRingBgColor = typedArray.getColor(R.styleable.CircleSeekBar_ringBgColor, 0xff999999);
        typedArray.recycle();
        // The ring's stroke is centred on the inner circle's edge plus half the width, so the ring
        // sits just outside the circle: radius 80 and stroke 10 give 85, and the stroke covers 80
        // to 90.
        mRingRadius = mRadius + mStrokeWidth / 2;
    }

    /**
     * 初始化画笔变量
     */
    private void initVariable() {
        // 内圆画笔
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        // 进度条底色画笔
        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setColor(mRingBgColor);
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        mRingPaintBg.setStrokeWidth(mStrokeWidth);

        // 进度条主体画笔
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mRingColor);
        // Text size is half the inner radius, so the default radius of 80 gives 40.
        mTextPaint.setTextSize(mRadius / 2);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The full line height, rounded up, is kept for vertical placement of the text in onDraw.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is worked out again on every draw, so the view follows size changes.
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        // 画内圆
        canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);
        // 画圆环的底色
        RectF oval = new RectF();
        // Bounding square of side 2 * mRingRadius, centred on the view, which drawArc needs.
        oval.left = (mXCenter - mRingRadius);
        oval.top = (mYCenter - mRingRadius);
        oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
        canvas.drawArc(oval, 0,360, false, mRingPaintBg);
        // 画圆环的进度
        if(this.mTotalProgress > 0 && this.mProgress <= this.mTotalProgress){
            oval = new RectF();
            oval.left = (mXCenter - mRingRadius);
            oval.top = (mYCenter - mRingRadius);
            oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
            oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
            // The arc starts at -90 degrees (the top) and sweeps clockwise by the done fraction:
            // progress 30 of 120 gives 90 degrees.
            canvas.drawArc(oval, -90, ((float)this.mProgress / (float)this.mTotalProgress) * 360, false, mRingPaint); // 根据进度画圆弧
            // 画剩余时间（分:秒）
            String txt = (this.mTotalProgress - this.mProgress) / 60 + ":"+ (this.mTotalProgress - this.mProgress) % 60;
            // The text gives the remaining seconds as minutes:seconds with no zero padding, so 90
            // left shows "1:30" and 65 shows "1:5"; its measured width centres it across the view.
            mTxtWidth = mTextPaint.measureText(txt,0,txt.length());
            // Moving the baseline down by a quarter of the line height roughly centres the text
            // vertically.
            canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
        }

    }

    /**
     * 设置进度条当前进度
     * @param progress 完成的进度
     */
    public void setProgress(int progress){
        this.mProgress = progress;
        // postInvalidate can be called from any thread; the value is stored without clamping.
        this.postInvalidate();
    }

    /**
     * 返回当前进度条的进度
     * @return 返回当前进度
     */
    public int getProgress(){
        return this.mProgress;
    }

    /**
     * 返回进度条的总进度
     * @return 总共完成的进度
     */
    public int getMaxProgress(){
        return this.mTotalProgress;
    }

    /**
     * 设置总进度（秒）
     * @param progress 需要完成的进度
     */
    public void setMaxProgress(int progress){
        // Per the doc comment, the total is a number of seconds, which the time text relies on.
        this.mTotalProgress = progress;
        this.postInvalidate();
    }
}
