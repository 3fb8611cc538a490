/*
 * Hours wheel that draws its centre highlight with only the left corners rounded and shows the
 * unit label only beside the selected item. setConfig must run before drawing, because it builds
 * the corner radii that drawCenterRect passes to the path. Each item view is expected to be a
 * LinearLayout holding the hour text and a unit text. The hour text goes to the base refresh, and
 * this class then shows or hides the unit.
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

public class HoursWheelView extends WheelView {

    private float[] radiusArray;

    public HoursWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HoursWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoursWheelView(Context context) {
        super(context);
    }

    @Override
    public void setConfig(PickerConfig config) {
        super.setConfig(config);

        // Round only the left corners
        radiusArray = new float[] {
                config.corner, config.corner, 0, 0, 0, 0, config.corner, config.corner
        };

        // SRC_ATOP paints the highlight only where pixels are already drawn, so it does not cover
        // empty areas.
        mPaintRectCenter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void drawCenterRect(Canvas canvas) {
        int center = getHeight() / 2;
        // The halving is integer division before scaling, so an item height of 50 or 51 gives
        // offset 30 and a band 60 pixels tall.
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
            TextView textView = (TextView) linearLayout.findViewById(R.id.tv_hours);
            TextView tvHoursUnit = (TextView) linearLayout.findViewById(R.id.tv_hours_unit);

            // The base class receives only the inner hour TextView, not the whole row.
            super.refreshTextStatus(textView, position);

            if (position == currentItem) {
                tvHoursUnit.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the unit's space, so rows keep the same width whether or not
                // they are selected.
                tvHoursUnit.setVisibility(View.INVISIBLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
