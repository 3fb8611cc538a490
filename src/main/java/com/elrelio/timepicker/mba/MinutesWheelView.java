/*
 * Minutes wheel that mirrors the hours wheel: its centre highlight rounds only the right corners,
 * and the unit label shows only beside the selected minute. setConfig fills the radius array and
 * the highlight paint mode, so it has to run before drawCenterRect uses them. Each row is treated
 * as a LinearLayout with minute and unit text views. The minute text is styled by the base
 * refresh, and the unit's visibility follows whether the row is currentItem.
 */
package com.elrelio.timepicker.mba;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelio.timepicker.R;
import com.elrelio.timepicker.config.PickerConfig;
import com.elrelio.timepicker.wheel.WheelView;

public class MinutesWheelView extends WheelView {

    private float[] radiusArray;

    public MinutesWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MinutesWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinutesWheelView(Context context) {
        super(context);
    }

    @Override
    public void setConfig(PickerConfig config) {
        super.setConfig(config);

        // Round only the right corners
        radiusArray = new float[] {
                0, 0, config.corner, config.corner, config.corner, config.corner, 0, 0
        };

        // With SRC_ATOP the band is drawn only over pixels already on the canvas.
        mPaintRectCenter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void drawCenterRect(Canvas canvas) {
        int center = getHeight() / 2;
        // The integer half-height is scaled by 1.2, so an item 40 pixels high gives offset 24 and
        // a 48-pixel band centred vertically.
        int offset = (int) (getItemHeight() / 2 * 1.2);

        RectF mRectF = new RectF(0, center - offset, getWidth(), center + offset);

        Path path = new Path();
        path.addRoundRect(mRectF, radiusArray, Path.Direction.CW);
        canvas.drawPath(path, mPaintRectCenter);
    }


    @Override
    protected void refreshTextStatus(View itemView, int position) {
        try {
            LinearLayout linearLayout = (LinearLayout) itemView;
            TextView textView = (TextView) linearLayout.findViewById(R.id.tv_minutes);
            TextView tvMinutesUnit = (TextView) linearLayout.findViewById(R.id.tv_minutes_unit);

            // Only the minute TextView is passed up, so the base styling never touches the unit
            // label.
            super.refreshTextStatus(textView, position);

            if (position == currentItem) {
                tvMinutesUnit.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps unselected rows the same width as the selected
                // one.
                tvMinutesUnit.setVisibility(View.INVISIBLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
