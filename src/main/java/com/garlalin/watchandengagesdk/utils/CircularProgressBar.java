/*
 * Draws a circular countdown view: a grey full ring, a coloured arc that starts at the top and
 * whose sweep setProgress animates, and centred text showing drawTextValue, replaced by a cross
 * glyph once the maximum number of attempts is reached. Sizes are read again from the view on
 * every onDraw, so the ring always fits the smaller side. Calling setMaxAttempCounterReached(true)
 * turns the view into a close control that reports the ad as closed and finishes the host
 * Activity. Most setters invalidate so the view redraws at once, but setDrawTextValue and
 * setTextStrokeSize do not.
 */
package com.garlalin.watchandengagesdk.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;

public class CircularProgressBar extends View {
    /**
     * Kept so the close listener can finish the host screen; it must be an Activity for that cast
     * to work.
     */
    private Context wneContext = null;
    /**
     * In Canvas angles 0 points to three o'clock and positive angles turn clockwise, so -90 starts
     * the arc at twelve o'clock.
     */
    private final float mStartAngle = -90;
    private float mSweepAngle = 0;
    private float mMaxSweepAngle = 360;
    private int mStrokeWidth = 20;
    private int mAnimationDuration = 400;
    private int mViewHeight;
    private int mViewWidth;
    /**
     * Progress value that fills the ring; with a 360-degree maximum sweep, each unit adds 3.6
     * degrees.
     */
    private int mMaxProgress = 100;
    private boolean mDrawText = true;
    private boolean mRoundedCorners = false;
    private int mProgressColor = Color.RED;
    private int mTextColor = Color.RED;
    private int drawTextValue;
    private int textStrokeSize = 3;
    private boolean maxAttempCounterReached = false;
    private final Paint mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.wneContext = context;
    }

    public CircularProgressBar(Context context) {
        this(context, null);
        this.wneContext = context;
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.wneContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.initMeasurments();
        this.drawBackgrounOutlineArc(canvas);
        this.drawOutlineArc(canvas);
        if (mDrawText)
            this.drawText(canvas);
    }

    private void initMeasurments() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
    }

    private void drawBackgrounOutlineArc(Canvas canvas) {
        // Using the smaller side keeps the ring circular, and insetting by half the stroke keeps
        // the stroke inside the view. For example, 200x150 with stroke 20 gives a size of 150 and
        // an oval from 10 to 140.
        int size = (mViewWidth > mViewHeight) ? mViewHeight : mViewWidth;

        RectF oval = new RectF((float) (mStrokeWidth / 2.0), (float) (mStrokeWidth / 2.0), size - (float) (mStrokeWidth / 2.0), size - (float) (mStrokeWidth / 2.0));

        mPaintBackground.setColor(Color.GRAY);
        mPaintBackground.setStrokeWidth(mStrokeWidth);
        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setStrokeCap(mRoundedCorners ? Cap.ROUND : Cap.BUTT);
        mPaintBackground.setStyle(Style.STROKE);

        // 360 degrees draws a complete background ring whatever the progress is.
        float fullRingStart = 360;
        float fullRingSweep = 360;

        canvas.drawArc(oval, fullRingStart, fullRingSweep, false, mPaintBackground);
    }

    private void drawOutlineArc(Canvas canvas) {
        int size = (mViewWidth > mViewHeight) ? mViewHeight : mViewWidth;

        RectF oval = new RectF((float) (mStrokeWidth / 2.0), (float) (mStrokeWidth / 2.0), size - (float) (mStrokeWidth / 2.0), size - (float) (mStrokeWidth / 2.0));

        mPaint.setColor(mProgressColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(mRoundedCorners ? Cap.ROUND : Cap.BUTT);
        mPaint.setStyle(Style.STROKE);

        // The sweep is the animated value, not the raw progress. Progress 25 gives 90 degrees, an
        // arc from twelve to three o'clock.
        canvas.drawArc(oval, mStartAngle, mSweepAngle, false, mPaint);
    }

    private void drawText(Canvas canvas) {
        // mPaint is shared with the arc, so the text settings below overwrite its style and
        // colour. drawOutlineArc sets them again before each arc, which is why it must run before
        // drawText.
        mPaint.setTextSize((Math.min(mViewWidth, mViewHeight) / 3.0f));
        mPaint.setTextAlign(Align.CENTER);

        mPaint.setStrokeWidth(this.getTextStrokeSize());
        mPaint.setStyle(Style.FILL_AND_STROKE);
        mPaint.setColor(mTextColor);

        int xPos = (canvas.getWidth() / 2);
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down far enough to centre the glyphs vertically instead of sitting them on the
        // middle line.
        int yPos = (int) ((canvas.getHeight() / 2) - ((mPaint.descent() + mPaint.ascent()) / 2));

        if (this.isMaxAttempCounterReached()) {
            // The cross uses a larger size, so its vertical offset is recomputed from the new font
            // metrics rather than reusing yPos.
            mPaint.setTextSize((Math.min(mViewWidth, mViewHeight) / (float) 1.7));
            mPaint.setTextAlign(Align.CENTER);

            int xPos1 = (canvas.getWidth() / 2);
            int yPos1 = (int) ((canvas.getHeight() / 2) - ((mPaint.descent() + mPaint.ascent()) / 2));

            canvas.drawText("\u2716", xPos1, yPos1, mPaint);
        } else {
            canvas.drawText(this.getDrawTextValue() + "", xPos, yPos, mPaint);
        }

    }

    /**
     * Progress is not clamped. For example, 50 gives 360 / 100 * 50 = 180 degrees, and 150 gives
     * 540.
     */
    private float CalcSweepAngleFromProgress(int progress) {
        return (mMaxSweepAngle / mMaxProgress) * progress;
    }

    /**
     * The inverse of the method above, truncated to an int; 90 degrees gives 25.
     */
    private int CalcProgressFromSweepAngle(float sweepAngle) {
        return (int) (mMaxProgress * sweepAngle / mMaxSweepAngle);
    }

    /**
     * Animates from the current sweep, not from zero, over mAnimationDuration ms with
     * deceleration. A new call does not cancel an animator that is still running, so both keep
     * updating mSweepAngle until each finishes.
     */
    public void setProgress(int progress) {
        ValueAnimator an = ValueAnimator.ofFloat(mSweepAngle, CalcSweepAngleFromProgress(progress));
        an.setInterpolator(new DecelerateInterpolator());
        an.setDuration(mAnimationDuration);
        an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat produces boxed Float values; each update stores one and redraws.
                mSweepAngle = (Float) animation.getAnimatedValue();

                invalidate();
            }
        });
        an.start();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressWidth(int width) {
        mStrokeWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void showProgressText(boolean show) {
        mDrawText = show;
        invalidate();
    }

    public void useRoundedCorners(boolean roundedCorners) {
        mRoundedCorners = roundedCorners;
        invalidate();
    }

    public int getDrawTextValue() {
        return drawTextValue;
    }

    /**
     * Does not invalidate, so the new number appears only at the next redraw, for example the next
     * setProgress frame.
     */
    public void setDrawTextValue(int drawTextValue) {
        this.drawTextValue = drawTextValue;
    }

    public int getTextStrokeSize() {
        return textStrokeSize;
    }

    public void setTextStrokeSize(int textStrokeSize) {
        this.textStrokeSize = textStrokeSize;
    }

    public boolean isMaxAttempCounterReached() {
        return maxAttempCounterReached;
    }

    /**
     * Passing false clears any touch listener on the view, including one set by other code.
     */
    public void setMaxAttempCounterReached(boolean maxAttempCounterReached) {
        this.maxAttempCounterReached = maxAttempCounterReached;

        if (this.maxAttempCounterReached) {
            this.addCloseListener();
        } else {
            this.setOnTouchListener(null);
        }

    }

    /**
     * Method to add the Close Button click listener.
     */
    private void addCloseListener() {

        try {
            if (this.isMaxAttempCounterReached()) {
                // The listener runs for every touch event, not only a completed tap. Returning
                // false leaves the event unconsumed.
                this.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Reports the close before finishing the host Activity. The cast needs an
                        // Activity context, and the surrounding try covers only installing the
                        // listener, not this later call.
                        ZedoWatchAndEngage.onAdClosed();
                        ((Activity) wneContext).finish();
                        return false;
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
