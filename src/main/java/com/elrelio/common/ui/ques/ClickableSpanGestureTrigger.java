/*
 * Makes ClickableSpans in a TextView respond to taps by passing touch events through a
 * GestureDetector. The owner forwards every touch to onTouchEvent. On the down event, the listener
 * maps the touch point to a text offset and remembers the span found there. A following single tap
 * then calls that span's onClick. The remembered span is shared state, cleared on every down, up
 * and cancel, so a tap only fires the span its own gesture started on.
 */
package com.elrelio.common.ui.ques;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A helper class to trigger a ClickableSpan on a TextView.
 * 
 * We catch the touch events and invoke the ClickableSpan ourselves.
 */
public class ClickableSpanGestureTrigger {
	private final TextView mTextView;
	private final GestureDetector mGestureDetector;
	/**
	 * Span found under the finger on the current gesture's down event; null when none was hit or
	 * between gestures.
	 */
	private ClickableSpan mSelectedSpan = null;

	public ClickableSpanGestureTrigger(TextView textView) {
		mTextView = textView;
		Context context = mTextView.getContext();
		GestureDetector.OnGestureListener gestureListener = new GestureListener();
		mGestureDetector = new GestureDetector(context, gestureListener);
	}

	/** Returns a Spannable if the text is one, else null.**/
	private Spannable getSpannable() {
		CharSequence chars = mTextView.getText();
		if (chars instanceof Spannable) {
			return (Spannable) chars;
		} else {
			return null;
		}
	}

	/** Call this method from the TextView's onTouchEvent method, returns the result. */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// It's important to clear the mSelectedSpan when the gesture is done (on
		// any of these two events).
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mSelectedSpan = null;
		}
		return result;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent event) {
			mSelectedSpan = null;
			TextView textView = mTextView;
			Spannable content = getSpannable();
			if (content == null)
				return false;

			// readjusts touchedX and touchedY to account for padding, scrolling, etc
			int touchedX = (int) event.getX();
			int touchedY = (int) event.getY();
			// Converts view coordinates into layout coordinates, e.g. x=50 with 10px total left
			// padding and scrollX 5 gives 45.
			touchedX -= textView.getTotalPaddingLeft();
			touchedY -= textView.getTotalPaddingTop();
			touchedX += textView.getScrollX();
			touchedY += textView.getScrollY();

			Layout layout = textView.getLayout();

			int line = layout.getLineForVertical(touchedY);
			int offset = layout.getOffsetForHorizontal(line, touchedX);

			// A zero-length range returns the spans covering that offset; if several overlap, only
			// the first is kept.
			ClickableSpan[] link = content.getSpans(offset, offset, ClickableSpan.class);

			if (link.length != 0) {
				mSelectedSpan = link[0];
				// Returning true makes onTouchEvent report the down event as handled.
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// mSelectedSpan is only set when onDown touched a ClickableSpan.
			if (mSelectedSpan != null) {
				mSelectedSpan.onClick(mTextView);
				return true;
			} else {
				return false;
			}
		}
	}
}
