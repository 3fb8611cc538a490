/*
 * A bottom dialog with the picker wheels (R.layout.mba_timepicker_layout run by a TimeWheel from
 * the given config) under a bar with cancel and confirm. Confirm hands the picked time, in epoch
 * milliseconds, to the OnDateSetListener and closes the dialog.
 */
package com.elrelio.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelio.timepicker.config.PickerConfig;
import com.elrelio.timepicker.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * The wheel view exists only after onCreate; until then getCurrentMillSeconds answers from the
 * config.
 */
public class TimePickerDialog extends Dialog {

    private final PickerConfig config;
    private final OnDateSetListener listener;
    private TimeWheel timeWheel;

    /**
     * A null config falls back to the PickerConfig defaults. A null listener is allowed, and
     * confirm then only closes the dialog.
     */
    public TimePickerDialog(Context context, PickerConfig config, OnDateSetListener listener) {
        super(context);
        this.config = config != null ? config : new PickerConfig();
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because the window accepts feature requests only
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = barButton(R.string.com_cancel, config.mWheelTVNormalColor);
        cancel.setId(R.id.tv_cancel);
        cancel.setOnClickListener(v -> dismiss());
        TextView sure = barButton(R.string.com_conform, config.mWheelTVSelectorColor);
        sure.setId(R.id.tv_conform);
        // The listener gets the time before the dialog is dismissed, so it can still read the
        // dialog during the call.
        sure.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDateSet(this, getCurrentMillSeconds());
            }
            dismiss();
        });
        View space = new View(getContext());
        bar.addView(cancel);
        // A zero-width spacer with weight 1 takes up the free width, which pushes cancel to the
        // left edge and confirm to the right.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(sure);
        root.addView(bar);

        // Inflated with root as parent only to get LinearLayout params; it is attached on the next
        // line.
        View picker = LayoutInflater.from(getContext()).inflate(R.layout.mba_timepicker_layout, root, false);
        root.addView(picker);
        timeWheel = new TimeWheel(picker, config);
        setContentView(root);

        // A transparent window background, bottom gravity and full width make the white root a
        // sheet at the foot of the screen.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView barButton(int textRes, int color) {
        TextView button = new TextView(getContext());
        // 16dp in pixels: at density 3 that is 48px left and right and 24px top and bottom.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setText(textRes);
        button.setTextColor(color);
        button.setTextSize(16);
        return button;
    }

    /**
     * Before onCreate it reads the config's current calendar, or the clock when that is null.
     * Afterwards it reads all five wheels, hidden ones included.
     */
    public long getCurrentMillSeconds() {
        if (timeWheel == null) {
            return config.mCurrentCalendar == null ? System.currentTimeMillis() : toMillis(config.mCurrentCalendar.year,
                    config.mCurrentCalendar.month, config.mCurrentCalendar.day, config.mCurrentCalendar.hour,
                    config.mCurrentCalendar.minute);
        }
        return toMillis(timeWheel.getCurrentYear(), timeWheel.getCurrentMonth(), timeWheel.getCurrentDay(),
                timeWheel.getCurrentHour(), timeWheel.getCurrentMinute());
    }

    /**
     * The month is 1-based here, hence month - 1 for Calendar. clear() zeroes the seconds and
     * milliseconds, so only the picked fields count, taken in the default time zone.
     */
    private static long toMillis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }
}
