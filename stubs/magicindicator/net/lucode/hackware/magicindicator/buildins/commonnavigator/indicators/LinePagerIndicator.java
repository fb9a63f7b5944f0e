// Stand-in for MagicIndicator (library not served by any registry): a line or pill under the current tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line spans the whole tab, less xOffset on each side. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the tab's content (its text), plus xOffset on each side. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line is lineWidth wide, centred under the tab. */
    public static final int MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private float mYOffset;
    private float mLineHeight;
    private float mXOffset;
    private float mLineWidth;
    private float mRoundRadius;
    private List<Integer> mColors = new ArrayList<>();
    private List<PositionData> mPositionDataList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mLineHeight = UIUtil.dip2px(context, 3);
        mLineWidth = UIUtil.dip2px(context, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPositionDataList.isEmpty()) {
            return;
        }
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        updateLine();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList == null ? new ArrayList<PositionData>() : dataList;
        updateLine();
    }

    private void updateLine() {
        int count = mPositionDataList.size();
        if (count == 0) {
            invalidate();
            return;
        }
        // A position outside the list is clamped to the first or last tab here, so past the last
        // tab the line stays under it, while the library imitates position data beyond the strip's
        // ends.
        int current = Math.max(0, Math.min(mPosition, count - 1));
        int next = Math.max(0, Math.min(mPosition + 1, count - 1));
        PositionData currentData = mPositionDataList.get(current);
        PositionData nextData = mPositionDataList.get(next);

        if (!mColors.isEmpty()) {
            int currentColor = mColors.get(current % mColors.size());
            int nextColor = mColors.get(next % mColors.size());
            mPaint.setColor(ArgbEvaluatorHolder.eval(mPositionOffset, currentColor, nextColor));
        }

        float currentLeft = lineLeft(currentData);
        float currentRight = lineRight(currentData);
        float nextLeft = lineLeft(nextData);
        float nextRight = lineRight(nextData);
        mLineRect.left = currentLeft + (nextLeft - currentLeft) * mStartInterpolator.getInterpolation(mPositionOffset);
        mLineRect.right = currentRight + (nextRight - currentRight) * mEndInterpolator.getInterpolation(mPositionOffset);
        mLineRect.top = getHeight() - mLineHeight - mYOffset;
        mLineRect.bottom = getHeight() - mYOffset;
        invalidate();
    }

    private float lineLeft(PositionData data) {
        if (mMode == MODE_EXACTLY) {
            return data.mLeft + (data.width() - mLineWidth) / 2;
        } else if (mMode == MODE_WRAP_CONTENT) {
            return data.mContentLeft - mXOffset;
        }
        return data.mLeft + mXOffset;
    }

    private float lineRight(PositionData data) {
        if (mMode == MODE_EXACTLY) {
            return data.mLeft + (data.width() + mLineWidth) / 2;
        } else if (mMode == MODE_WRAP_CONTENT) {
            return data.mContentRight + mXOffset;
        }
        return data.mRight - mXOffset;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLine();
    }

    public Paint getPaint() {
        return mPaint;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        mMode = mode;
        updateLine();
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
        updateLine();
    }

    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
        updateLine();
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        updateLine();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        updateLine();
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    public void setColors(Integer... colors) {
        mColors = new ArrayList<>(Arrays.asList(colors));
        updateLine();
    }
}
