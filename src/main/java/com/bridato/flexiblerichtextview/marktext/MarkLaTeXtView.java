/*
 * A TextView that draws LaTeX formulas as inline bitmaps and lets the user select and mark
 * characters with colored backgrounds. Touch events drive a three-state machine (IDLE, SELECTING,
 * SELECTED). A delayed runnable turns a held touch into a selection, and drags then widen the
 * inclusive range in selectRange. Every range change rebuilds selectingTextMarkList, while saved
 * marks live as sorted per-character entries in selectedIndexList that refreshSelectedTextMarkList
 * merges into selectedTextMarkList. onDraw paints both mark lists under the text, and the geometry
 * helpers need getLayout() to be non-null.
 */
package com.bridato.flexiblerichtextview.marktext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridato.flexiblerichtextview.CenteredImageSpan;
import com.bridato.flexiblerichtextview.SizeUtil;
import com.bridato.flexiblerichtextview.TextWithFormula;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.scilab.forge.flexible.core.AjLatexMath;
import org.scilab.forge.flexible.core.Insets;
import org.scilab.forge.flexible.core.TeXFormula;
import org.scilab.forge.flexible.core.TeXIcon;

/**
 * Selection offsets are inclusive character offsets into getText(); the pair (-1, -1) stands for
 * no selection.
 */
public class MarkLaTeXtView extends AppCompatTextView {
    /**
     * Optional callbacks; every call site checks them for null, so any of them may stay unset.
     */
    private MarkLaTeXtView.OnSelectedMarkChangedListener onSelectedMarkChangedListener;
    private MarkLaTeXtView.OnSelectStateChangedListener onSelectStateChangedListener;
    private MarkLaTeXtView.OnFormulaParsedListener onFormulaParsedListener = null;
    /**
     * A move farther than this from the down point cancels a pending long press; a release within
     * it can count as a click.
     */
    private final int touchSlop;
    /**
     * Serves both as the delay before a held touch enters SELECTING and as the longest press that
     * still counts as a click.
     */
    private final long longPressTimeout;
    /**
     * Fill used for the transient selection marks, separate from the color addSelectedIndexRange
     * gives saved marks.
     */
    private final int selectingMarkColor;
    /**
     * IDLE until a long press fires, SELECTING while dragging, SELECTED after release or after
     * tapping a saved mark; exitSelectMode goes back to IDLE.
     */
    private MarkLaTeXtView.SelectMode selectMode;
    /**
     * One shared, mutable object that is handed to listeners and returned by getSelectRange; it is
     * updated in place, so anyone holding it sees later changes.
     */
    private final SelectRange selectRange;
    /**
     * Per-line marks for the current selectRange, cleared and rebuilt on every range change.
     */
    private final LinkedList<TextMark> selectingTextMarkList;
    /**
     * Saved per-character entries, kept sorted so that neighboring offsets can be merged into
     * single drawn marks.
     */
    private final LinkedList<SelectIndex> selectedIndexList;
    /**
     * Derived from selectedIndexList by refreshSelectedTextMarkList and never edited anywhere
     * else.
     */
    private final LinkedList<TextMark> selectedTextMarkList;
    /**
     * Wall-clock time of the last down event, used by onTouchUp to decide whether the touch was a
     * click.
     */
    private long touchDownTime;
    private float downX;
    private float downY;
    /**
     * 按下时的起始索引，即按下时的索引-1
     */
    private int downStartIndex;
    /**
     * 按下时的结束索引，即按下时的索引+1
     */
    private int downEndIndex;
    /**
     * Posted on a down in IDLE and removed on up, on a move past touch slop, or on the next down;
     * it runs only if the finger is held long enough.
     */
    private final Runnable modeSelectRunnable;
    /**
     * One paint object shared by every mark's draw call.
     */
    private Paint markPaint;
    /**
     * Character widths keyed by offset, filled lazily by getIndexTextWidth.
     */
    private final SparseArray<Float> textWidthCacheList;
    /**
     * Text and text size that the cached widths were measured for.
     */
    private CharSequence textWidthCacheText;
    private float textWidthCacheSize;

    /**
     * All constructors lead here. The 1.8 line spacing multiplier set at the end is what
     * getRealLineHeight and getLineSpacing later remove again when placing marks.
     */
    public MarkLaTeXtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.touchDownTime = 0L;
        this.downX = 0.0F;
        this.downY = 0.0F;
        this.downStartIndex = 0;
        this.downEndIndex = 0;
        this.modeSelectRunnable = new Runnable() {
            public void run() {
                // Keeps a scrolling parent from taking over the drag that follows the long press.
                MarkLaTeXtView.this.getParent().requestDisallowInterceptTouchEvent(true);
                MarkLaTeXtView.this.selectMode = SelectMode.SELECTING;
                // Selection starts on the window that resetDownIndex built around the touched
                // character.
                MarkLaTeXtView.this.onSelectRangeChanged(MarkLaTeXtView.this.downStartIndex, MarkLaTeXtView.this.downEndIndex);
                if (onSelectStateChangedListener != null) {
                    MarkLaTeXtView.this.onSelectStateChangedListener.onStartSelect(MarkLaTeXtView.this.selectRange);
                }

            }
        };
        this.markPaint = new Paint();
        this.textWidthCacheList = new SparseArray<Float>();
        this.touchSlop = ViewConfiguration.getTouchSlop();
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        this.selectingMarkColor = Color.parseColor("#2E2066FF");
        this.selectMode = SelectMode.IDLE;
        // (-1, -1) is the empty selection, because isSelected rejects a negative start.
        this.selectRange = new SelectRange(-1, -1);
        this.selectingTextMarkList = new LinkedList<TextMark>();
        this.selectedIndexList = new LinkedList<SelectIndex>();
        this.selectedTextMarkList = new LinkedList<TextMark>();
        this.markPaint.setAntiAlias(true);
        this.markPaint.setStrokeWidth(15.0F);
        this.markPaint.setStyle(Paint.Style.STROKE);
        this.markPaint.setStrokeCap(Paint.Cap.ROUND);
        this.setLineSpacing(0.0F, 1.8F);
    }

    public void setOnFormulaParsedListener(OnFormulaParsedListener onFormulaParsedListener) {
        this.onFormulaParsedListener = onFormulaParsedListener;
    }

    /**
     * Also sets the color on AjLatexMath's paint; formula bitmaps that were already rendered keep
     * the color they were drawn with.
     */
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        AjLatexMath.getPaint().setColor(textColor);
    }

    /**
     * Replaces each formula's character span with a rendered image and then hands the text to the
     * listener before showing it. A formula whose rendering throws is logged and keeps its plain
     * source characters, and the loop moves on to the next formula.
     */
    public void setTextWithFormula(TextWithFormula text) {
        Iterator iterator = text.getFormulas().iterator();

        while(iterator.hasNext()) {
            TextWithFormula.Formula f = (TextWithFormula.Formula)iterator.next();
            TeXFormula tf = TeXFormula.getPartialTeXFormula(f.content);

            try {
                Bitmap bmp = this.getBitmap(tf);
                // Wide images are scaled down to MAX_IMAGE_WIDTH with the aspect ratio kept. For
                // example, a 1000x200 bitmap against a limit of 500 becomes 500x(500*200/1000) =
                // 500x100, and integer division truncates the height.
                if (bmp.getWidth() > MarkView.MAX_IMAGE_WIDTH) {
                    bmp = Bitmap.createScaledBitmap(bmp, MarkView.MAX_IMAGE_WIDTH, MarkView.MAX_IMAGE_WIDTH * bmp.getHeight() / bmp.getWidth(), false);
                }

                text.setSpan(new CenteredImageSpan(this.getContext(), bmp), f.start, f.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listener receives the text after the image spans are attached but before setText, so
        // it can still change the text.
        if (this.onFormulaParsedListener != null) {
            this.onFormulaParsedListener.onFormulaParsed(text);
        }

        this.setText(text);
    }

    /**
     * Renders the formula at the view's current text size into an ARGB_4444 bitmap that is first
     * cleared to transparent, with a 5-unit inset on every side. The pixel text size divided by
     * density is the value that the width and inter-line spacing settings receive.
     */
    private Bitmap getBitmap(TeXFormula tf) {
        TeXIcon icon = tf.new TeXIconBuilder().setStyle(0).setFGColor(Color.RED).setSize(SizeUtil.px2sp(this.getPaint().getTextSize())).setWidth(9, this.getPaint().getTextSize() / this.getPaint().density, 0).setIsMaxWidth(true).setInterLineSpacing(9, AjLatexMath.getLeading(this.getPaint().getTextSize() / this.getPaint().density)).build();
        icon.setInsets(new Insets(5, 5, 5, 5));
        Bitmap image = Bitmap.createBitmap(icon.getIconWidth(), icon.getIconHeight(), Bitmap.Config.ARGB_4444);
        Canvas g2 = new Canvas(image);
        g2.drawColor(Color.TRANSPARENT);
        icon.paintIcon(g2, 0, 0);
        return image;
    }

    public MarkLaTeXtView(Context context) {
        this(context, null);
    }

    public MarkLaTeXtView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnSelectStateChangedListener(MarkLaTeXtView.OnSelectStateChangedListener onSelectStateChangedListener) {
        this.onSelectStateChangedListener = onSelectStateChangedListener;
    }

    public void setOnSelectedMarkChangedListener(MarkLaTeXtView.OnSelectedMarkChangedListener onSelectedMarkChangedListener) {
        this.onSelectedMarkChangedListener = onSelectedMarkChangedListener;
    }

    /**
     * Moves the selection without touching selectMode; listeners get onSelectRangeChanged and the
     * selecting marks are rebuilt.
     */
    public void setSelectRange(int startIndex, int endIndex) {
        this.onSelectRangeChanged(startIndex, endIndex);
    }

    /**
     * onCancelSelect fires before the range is cleared, so listeners can still read the old range
     * from the shared selectRange. The (-1, -1) write then removes the selecting marks and fires
     * onSelectRangeChanged.
     */
    public void exitSelectMode() {
        this.selectMode = SelectMode.IDLE;
        if (this.onSelectStateChangedListener != null) {
            this.onSelectStateChangedListener.onCancelSelect();
        }

        this.onSelectRangeChanged(-1, -1);
    }

    public MarkLaTeXtView.SelectRange getSelectRange() {
        return this.selectRange;
    }

    /**
     * Returns null when IDLE or when the range is not selected. The top comes from the first
     * character's ascent and the bottom from the last character's descent. A single-line range
     * runs from the first character's left edge to the last character's right edge, while a
     * multi-line range is widened horizontally from the left padding.
     */
    public RectF getSelectRect() {
        if (this.selectMode == SelectMode.IDLE) {
            return null;
        } else if (!this.selectRange.isSelected()) {
            return null;
        } else {
            int startLineIndex = this.getLayout().getLineForOffset(this.selectRange.startIndex);
            int endLineIndex = this.getLayout().getLineForOffset(this.selectRange.endIndex);
            TextMark.TextInfo startInfo = this.getTextInfo(this.selectRange.startIndex);
            TextMark.TextInfo endInfo = this.getTextInfo(this.selectRange.endIndex);
            RectF rect = new RectF();
            rect.top = startInfo.getAscent();
            rect.bottom = endInfo.getDescent();
            if (startLineIndex == endLineIndex) {
                rect.left = startInfo.getStartX();
                rect.right = endInfo.getEndX();
            } else {
                rect.left = this.getTotalPaddingLeft();
                rect.right = this.getMeasuredWidth() - this.getTotalPaddingLeft();
            }

            return rect;
        }
    }

    /**
     * Builds view-coordinate geometry for one character. The x position comes from the layout's
     * primary horizontal plus left padding, the width from the cached measurement, and the
     * vertical bounds from line top, ascent, baseline, descent and bottom shifted by top padding.
     * The extra spacing from getLineSpacing moves top and bottom up by half of it and the descent
     * up by all of it; on the last line that spacing is 0.
     */
    public TextMark.TextInfo getTextInfo(int index) {
        float paddingTop = this.getPaddingTop();
        int line = this.getLayout().getLineForOffset(index);
        float textBaseLine = this.getLayout().getLineBaseline(line);
        float lineSpacing = this.getLineSpacing(line);
        float xOffset = this.getLayout().getPrimaryHorizontal(index);
        float textWidth = this.getIndexTextWidth(index);
        return new TextMark.TextInfo(index, index, this.getPaddingLeft() + xOffset, this.getPaddingLeft() + xOffset + textWidth, paddingTop + this.getLayout().getLineTop(line) - lineSpacing / 2.0F, paddingTop + this.getLayout().getLineAscent(line) + textBaseLine, paddingTop + textBaseLine, paddingTop + this.getLayout().getLineDescent(line) + textBaseLine - lineSpacing, paddingTop + this.getLayout().getLineBottom(line) - lineSpacing / 2.0F);
    }

    /**
     * Maps a touch point to a character offset and returns 0 while no layout exists. Total top and
     * left padding are subtracted so the layout is queried in text-area coordinates.
     */
    public int findIndexByXY(float x, float y) {
        Layout layout = this.getLayout();
        if (layout == null) {
            return 0;
        } else {
            int line = layout.getLineForVertical((int)y - this.getTotalPaddingTop());
            int index = layout.getOffsetForHorizontal(line, x - this.getTotalPaddingLeft());
            float left = this.getIndexLeftX(index);
            this.getIndexRightX(index);
            // A touch left of the found character belongs to the previous one on the same line
            if (x < left && index > layout.getOffsetForHorizontal(line, 0.0F)) {
                --index;
            }

            return index;
        }
    }

    /**
     * Returns the live list; changes made through it are not drawn until something calls
     * refreshSelectedTextMarkList.
     */
    public LinkedList<SelectIndex> getSelectedIndexList() {
        return this.selectedIndexList;
    }

    /**
     * Runs later on the UI thread through post. The caller's entries are copied into the view's
     * own list and sorted. If the layout is still null when it runs, only an invalidate happens
     * and no marks are built.
     */
    public void setSelectedIndexList(final List<SelectIndex> list) {
        this.post(new Runnable() {
            public void run() {
                MarkLaTeXtView.this.selectedIndexList.clear();
                MarkLaTeXtView.this.selectedIndexList.addAll(list);
                Collections.sort(MarkLaTeXtView.this.selectedIndexList);
                MarkLaTeXtView.this.refreshSelectedTextMarkList();
            }
        });
    }

    public boolean isSelectingRangeAllMarked() {
        return this.isSelectingRangeAllMarked(this.selectRange.startIndex, this.selectRange.endIndex);
    }

    /**
     * True only if every offset in the inclusive range has an entry, found by a linear scan per
     * offset. When start is greater than end the loop never runs and the answer is true.
     */
    private boolean isSelectingRangeAllMarked(int startIndex, int endIndex) {
        for(int i = startIndex; i <= endIndex; ++i) {
            boolean hasMarked = false;
            Iterator iterator = this.selectedIndexList.iterator();

            while(iterator.hasNext()) {
                SelectIndex item = (SelectIndex)iterator.next();
                if (i == item.getIndex()) {
                    hasMarked = true;
                    break;
                }
            }

            if (!hasMarked) {
                return false;
            }
        }

        return true;
    }

    public void removeSelectedIndexRange() {
        this.removeSelectedIndexRange(this.selectRange.startIndex, this.selectRange.endIndex);
    }

    /**
     * Copies the inclusive range, so endIndex + 1 is the exclusive end passed to subSequence.
     * Nothing is copied for empty text, a range whose start equals its end, or an end at or past
     * the text length.
     */
    public void copySelected() {
        if (!TextUtils.isEmpty(this.getText())) {
            if (this.selectRange.startIndex != this.selectRange.endIndex) {
                if (this.selectRange.endIndex < this.getText().length()) {
                    String selectedContent = this.getText().subSequence(this.selectRange.startIndex, this.selectRange.endIndex + 1).toString();
                    ((ClipboardManager)this.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", selectedContent));
                    Toast.makeText(this.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Walks backward so that removing by position does not shift entries that are still to be
     * visited. Entries outside the range stay, order is kept, and the drawn marks are rebuilt.
     */
    public void removeSelectedIndexRange(int startIndex, int endIndex) {
        for(int i = this.selectedIndexList.size() - 1; i >= 0; --i) {
            SelectIndex item = this.selectedIndexList.get(i);
            if (item.getIndex() >= startIndex && item.getIndex() <= endIndex) {
                this.selectedIndexList.remove(i);
            }
        }

        this.refreshSelectedTextMarkList();
    }

    public void addSelectedIndexRange() {
        this.addSelectedIndexRange(this.selectRange.startIndex, this.selectRange.endIndex);
    }

    /**
     * Existing entries in the range are removed first so each offset ends up with exactly one
     * entry. Then one BG_WRAP entry per offset is added, the list is re-sorted, and the marks are
     * rebuilt. For example, entries at 3 and 4 plus a new range 4..6 leave 3, 4, 5 and 6, with 4
     * re-created.
     */
    public void addSelectedIndexRange(int startIndex, int endIndex) {
        for(int i = this.selectedIndexList.size() - 1; i >= 0; --i) {
            SelectIndex item = this.selectedIndexList.get(i);
            if (item.getIndex() >= startIndex && item.getIndex() <= endIndex) {
                this.selectedIndexList.remove(i);
            }
        }

        for(int i = startIndex; i <= endIndex; ++i) {
            int color = Color.parseColor("#40FF9601");
            this.selectedIndexList.add(new SelectIndex(i, MarkLaTeXtView.MarkMode.BG_WRAP, color));
        }

        Collections.sort(this.selectedIndexList);
        this.refreshSelectedTextMarkList();
    }

    /**
     * Cancel is handled like up, so it can also count as a click. Any other action code, including
     * pointer actions, is consumed with no effect, and always returning true keeps the whole
     * gesture coming to this view.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                this.onTouchMove(event);
                break;
            default:
                return true;
        }

        return true;
    }

    /**
     * Any runnable still pending from an earlier gesture is cancelled first. Only IDLE arms a new
     * long press; in other modes a down just records the position and time for the click test in
     * onTouchUp.
     */
    private void onTouchDown(MotionEvent event) {
        this.downX = event.getX();
        this.downY = event.getY();
        this.removeCallbacks(this.modeSelectRunnable);
        this.touchDownTime = System.currentTimeMillis();
        switch(this.selectMode) {
            case IDLE:
                this.resetDownIndex();
                this.postDelayed(this.modeSelectRunnable, this.longPressTimeout);
                break;
            default:
                break;
        }

    }

    /**
     * Builds a three-character window around the touched offset, clamped to the text. With 10
     * characters, offset 5 gives 4..6, offset 0 gives 0..2 and offset 9 gives 7..9. Text of 3 or
     * fewer characters uses all of it, for example 0..1 for two characters and 0..-1 for empty
     * text, which isSelected rejects.
     */
    private void resetDownIndex() {
        this.downStartIndex = this.findIndexByXY(this.downX, this.downY);
        this.downEndIndex = this.downStartIndex;
        if (this.getText().length() <= 3) {
            this.downStartIndex = 0;
            this.downEndIndex = this.getText().length() - 1;
        } else if (this.downStartIndex <= 0) {
            this.downStartIndex = 0;
            this.downEndIndex = this.downStartIndex + 2;
        } else if (this.downStartIndex >= this.getText().length() - 1) {
            this.downStartIndex = this.getText().length() - 3;
            this.downEndIndex = this.getText().length() - 1;
        } else {
            --this.downStartIndex;
            ++this.downEndIndex;
        }

    }

    /**
     * In IDLE, moving past touch slop cancels the long press so a scroll does not start a
     * selection; moves in SELECTED are ignored.
     */
    private void onTouchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch(this.selectMode) {
            case IDLE:
                if (this.distance(this.downX, this.downY, x, y) > this.touchSlop) {
                    this.removeCallbacks(this.modeSelectRunnable);
                }
                break;
            case SELECTING:
                this.onSelectMoving(x, y);
                break;
            default:
                break;
        }

    }

    /**
     * A short, nearly still touch is a click, and it is handled before the mode switch below. A
     * click in IDLE can set SELECTED at once, and the switch then does nothing more. A drag ends
     * in SELECTED only when getSelectRect returns a rectangle.
     */
    private void onTouchUp(MotionEvent event) {
        this.removeCallbacks(this.modeSelectRunnable);
        float x = event.getX();
        float y = event.getY();
        if (System.currentTimeMillis() - this.touchDownTime < this.longPressTimeout && this.distance(this.downX, this.downY, x, y) < this.touchSlop) {
            this.onClick(x, y);
        }

        switch(this.selectMode) {
            case SELECTING:
                RectF selectRect = this.getSelectRect();
                if (selectRect != null) {
                    this.selectMode = SelectMode.SELECTED;
                    if (this.onSelectStateChangedListener != null) {
                        this.onSelectStateChangedListener.onSelectUp(selectRect);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The only place selectRange is written. It notifies the listener with the shared object and
     * then rebuilds the selecting marks.
     */
    private void onSelectRangeChanged(int startIndex, int endIndex) {
        this.selectRange.startIndex = startIndex;
        this.selectRange.endIndex = endIndex;
        if (this.onSelectStateChangedListener != null) {
            this.onSelectStateChangedListener.onSelectRangeChanged(this.selectRange);
        }

        this.refreshSelectingTextMarksForRangeIndex();
    }

    /**
     * The down window is always kept inside the range. An index at or before its start moves only
     * the start, and one at or after its end moves only the end. With a window of 4..6, a drag to
     * 2 gives 2..6, a drag to 9 gives 4..9, and a drag to 5 leaves the range as it was.
     */
    private void onSelectMoving(float x, float y) {
        int index = Math.min(this.findIndexByXY(x, y), this.getText().length() - 1);
        if (index <= this.downStartIndex) {
            this.onSelectRangeChanged(index, this.downEndIndex);
        } else if (index >= this.downEndIndex) {
            this.onSelectRangeChanged(this.downStartIndex, index);
        }

    }

    /**
     * In IDLE, tapping a saved mark selects the whole run of consecutive marked offsets around it
     * and reports onStartSelect; tapping unmarked text does nothing. In SELECTED, a tap on a
     * selected character reports onClickSelect and any other tap leaves selection mode. Clicks in
     * SELECTING are ignored.
     */
    private void onClick(final float x, final float y) {
        switch(this.selectMode) {
            case IDLE:
                this.findMarkedRange(this.findIndexByXY(x, y), new Function1<SelectRange, Unit>() {
                    public Unit invoke(SelectRange selectRange) {
                        if (selectRange != null) {
                            MarkLaTeXtView.this.selectMode = SelectMode.SELECTED;
                            MarkLaTeXtView.this.setSelectRange(selectRange.startIndex, selectRange.endIndex);
                            if (onSelectStateChangedListener != null) {
                                MarkLaTeXtView.this.onSelectStateChangedListener.onStartSelect(MarkLaTeXtView.this.selectRange);
                            }
                        }

                        return Unit.INSTANCE;
                    }
                });
                break;
            case SELECTED:
                if (this.isInSelectIndex(x, y)) {
                    if (this.onSelectStateChangedListener != null) {
                        this.onSelectStateChangedListener.onClickSelect();
                    }
                } else {
                    this.exitSelectMode();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Besides the offset falling inside the range, x must lie between that character's measured
     * left and right edges. Taps in the empty space past a line's end therefore do not count.
     */
    private boolean isInSelectIndex(float x, float y) {
        int index = this.findIndexByXY(x, y);
        boolean result = index >= this.selectRange.startIndex && index <= this.selectRange.endIndex;
        if (result) {
            float left = this.getIndexLeftX(index);
            float right = this.getIndexRightX(index);
            result = x >= left && x <= right;
        }

        return result;
    }

    /**
     * Finds the list position of index, then grows outward while the neighbors in the sorted list
     * are consecutive offsets, and calls the callback synchronously. With entries 2, 3, 4 and 7, a
     * tap on 3 gives 2..4, because 5 is missing. An unmarked index always reports null, since a
     * (-1, -1) range is never selected.
     */
    private void findMarkedRange(int index, Function1<SelectRange, Unit> callback) {
        int selectedIndex = -1;

        for(int i = 0; i < this.selectedIndexList.size(); ++i) {
            if (this.selectedIndexList.get(i).getIndex() == index) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex == -1) {
            if ((new SelectRange(-1, -1)).isSelected()) {
                callback.invoke(new SelectRange(-1, -1));
            } else {
                callback.invoke(null);
            }

        } else {
            SelectRange range = new SelectRange(this.selectedIndexList.get(selectedIndex).getIndex(), this.selectedIndexList.get(selectedIndex).getIndex());

            // Grow the range over consecutive marked indexes in both directions
            int i;
            SelectIndex item;
            for(i = selectedIndex - 1; i >= 0; --i) {
                item = this.selectedIndexList.get(i);
                if (item.getIndex() != range.startIndex - 1) {
                    break;
                }

                range.startIndex = item.getIndex();
            }

            for(i = selectedIndex + 1; i < this.selectedIndexList.size(); ++i) {
                item = this.selectedIndexList.get(i);
                if (item.getIndex() != range.endIndex + 1) {
                    break;
                }

                range.endIndex = item.getIndex();
            }

            if (range.isSelected()) {
                callback.invoke(range);
            } else {
                callback.invoke(null);
            }

        }
    }

    /**
     * Straight-line distance between two points, compared against touchSlop.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        return (float)Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    /**
     * Uses total padding, while getTextInfo adds plain getPaddingLeft.
     */
    private float getIndexLeftX(int index) {
        return this.getLayout().getPrimaryHorizontal(index) + this.getTotalPaddingLeft();
    }

    /**
     * The left edge plus the cached character width.
     */
    private float getIndexRightX(int index) {
        return this.getLayout().getPrimaryHorizontal(index) + this.getIndexTextWidth(index) + this.getTotalPaddingLeft();
    }

    /**
     * NONE, and any mode without its own case, falls back to a plain TextMark.
     */
    private TextMark createNewTextMark(int index, MarkLaTeXtView.MarkMode markMode, int markColor) {
        TextMark.TextInfo textInfo = this.getTextInfo(index);
        TextMark.MarkInfo markInfo = new TextMark.MarkInfo(markColor);
        switch(markMode) {
            case LINE:
                return new LineMark(textInfo, markInfo);
            case BG_WRAP:
                return new BgWrapMark(textInfo, markInfo);
            case BG_FULL:
                return new BgFullMark(textInfo, markInfo);
            default:
                return new TextMark(textInfo, markInfo);
        }
    }

    /**
     * Clearing first means an empty range or a missing layout leaves no selecting marks drawn.
     * Each new line starts a BG_WRAP mark at its first selected offset, and later offsets on that
     * line only move its end. For example, 8..12 with line one ending at offset 10 gives two
     * marks, 8..10 and 11..12.
     */
    private void refreshSelectingTextMarksForRangeIndex() {
        this.selectingTextMarkList.clear();
        if (!this.selectRange.isSelected()) {
            this.postInvalidate();
        } else {
            Layout layout = this.getLayout();
            if (layout == null) {
                this.postInvalidate();
            } else {
                int currentLine = -1;
                TextMark latestTextMark = null;

                // One mark per line, extended to the last selected index on that line
                for(int i = this.selectRange.startIndex; i <= this.selectRange.endIndex; ++i) {
                    int line = layout.getLineForOffset(i);
                    if (line == currentLine) {
                        if (latestTextMark != null) {
                            latestTextMark.getTextInfo().setOffsetEnd(i);
                            latestTextMark.getTextInfo().setEndX(this.getIndexRightX(i));
                        }
                    } else {
                        latestTextMark = this.createNewTextMark(i, MarkLaTeXtView.MarkMode.BG_WRAP, this.selectingMarkColor);
                        this.selectingTextMarkList.add(latestTextMark);
                        currentLine = line;
                    }
                }

                this.postInvalidate();
            }
        }
    }

    /**
     * Measures one character with the view's paint and caches the width by offset. An offset
     * outside the text makes measureText throw; that case returns 0 and is not cached.
     */
    private float getIndexTextWidth(int index) {
        if (this.getText() != this.textWidthCacheText || this.getPaint().getTextSize() != this.textWidthCacheSize) {
            this.textWidthCacheList.clear();
            this.textWidthCacheText = this.getText();
            this.textWidthCacheSize = this.getPaint().getTextSize();
        }
        Float width = this.textWidthCacheList.get(index);
        if (width != null) {
            return width.floatValue();
        } else {
            try {
                float w = this.getPaint().measureText(this.getText(), index, index + 1);
                this.textWidthCacheList.put(index, w);
                return w;
            } catch (Exception e) {
                return 0.0F;
            }
        }
    }

    /**
     * Removes the spacing settings from the line height. A line height of 36 with extra 0 and
     * multiplier 1.8 gives 36 / 1.8 = 20.
     */
    private float getRealLineHeight() {
        return (this.getLineHeight() - this.getLineSpacingExtra()) / this.getLineSpacingMultiplier();
    }

    /**
     * Extra space that the spacing settings add to a line, 36 - 20 = 16 in the example above, and
     * 0 for the last line.
     */
    private float getLineSpacing(int line) {
        if (this.getLayout().getLineCount() - 1 != line) {
            float realLineHeight = this.getRealLineHeight();
            return this.getLineHeight() - realLineHeight;
        } else {
            return 0.0F;
        }
    }

    /**
     * Relies on selectedIndexList being sorted. An entry extends the current mark only when its
     * offset is exactly one past the previous one and its mode, color and line match; otherwise it
     * starts a new mark. So offsets 3, 4, 5 with one color on one line make one mark, while 3, 4,
     * 6 make two. The starting values -1 and null force the first entry to create a mark, so
     * latestTextMark is set before it is ever extended. With a null layout the list stays empty
     * and the listener is not called.
     */
    private void refreshSelectedTextMarkList() {
        this.selectedTextMarkList.clear();
        Layout layout = this.getLayout();
        if (layout == null) {
            this.postInvalidate();
        } else {
            int preIndex = -1;
            MarkMode preMarkMode = null;
            int preMarkColor = -1;
            int preLine = -1;
            TextMark latestTextMark = null;

            // Adjacent indexes with the same mode, color and line share one mark
            for (SelectIndex item : this.selectedIndexList) {
                int line = layout.getLineForOffset(item.getIndex());
                if (item.getIndex() - preIndex == 1 && item.getMarkMode() == preMarkMode && item.getMarkColor() == preMarkColor && line == preLine) {
                    latestTextMark.getTextInfo().setOffsetEnd(item.getIndex());
                    latestTextMark.getTextInfo().setEndX(this.getIndexRightX(item.getIndex()));
                } else {
                    latestTextMark = this.createNewTextMark(item.getIndex(), item.getMarkMode(), item.getMarkColor());
                    this.selectedTextMarkList.add(latestTextMark);
                }

                preIndex = item.getIndex();
                preMarkMode = item.getMarkMode();
                preMarkColor = item.getMarkColor();
                preLine = line;
            }

            if (this.onSelectedMarkChangedListener != null) {
                this.onSelectedMarkChangedListener.onSelectedMarkChanged();
            }

            this.postInvalidate();
        }
    }

    /**
     * Marks are painted before super.onDraw so they sit under the text; saved marks go first and
     * the selection marks on top of them.
     */
    protected void onDraw(Canvas canvas) {
        Iterator iterator = this.selectedTextMarkList.iterator();

        TextMark textMark;
        while(iterator.hasNext()) {
            textMark = (TextMark)iterator.next();
            textMark.draw(canvas, this.markPaint);
        }

        iterator = this.selectingTextMarkList.iterator();

        while(iterator.hasNext()) {
            textMark = (TextMark)iterator.next();
            textMark.draw(canvas, this.markPaint);
        }

        super.onDraw(canvas);
    }

    public static enum SelectMode {
        IDLE,
        SELECTING,
        SELECTED;

        private SelectMode() {
        }
    }

    /**
     * Each constant carries a numeric code in mode; createNewTextMark switches on the constant
     * itself.
     */
    public static enum MarkMode {
        NONE(0),
        LINE(1),
        BG_WRAP(2),
        BG_FULL(3);

        public final int mode;

        private MarkMode(int mode) {
            this.mode = mode;
        }
    }

    /**
     * Receives the text with formula image spans attached, just before setText.
     */
    public interface OnFormulaParsedListener {
        void onFormulaParsed(SpannableStringBuilder text);
    }

    public interface OnSelectedMarkChangedListener {
        void onSelectedMarkChanged();
    }

    /**
     * onStartSelect fires on a long press or a tap on a saved mark, and onSelectRangeChanged on
     * every range write, including clearing. onCancelSelect comes from exitSelectMode, onSelectUp
     * when a drag ends with a rectangle, and onClickSelect on a tap inside the selection.
     */
    public interface OnSelectStateChangedListener {
        void onStartSelect(MarkLaTeXtView.SelectRange selectRange);

        void onSelectRangeChanged(MarkLaTeXtView.SelectRange selectRange);

        void onCancelSelect();

        void onSelectUp(RectF selectRect);

        void onClickSelect();
    }

    /**
     * An inner class so that isSelected can read the view's text; both ends are inclusive.
     */
    public class SelectRange {
        public int startIndex;
        public int endIndex;

        SelectRange(int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        /**
         * Requires 0 <= start <= end, with end below the text length; (-1, -1) is therefore
         * never selected.
         */
        public boolean isSelected() {
            return this.startIndex <= this.endIndex && this.startIndex >= 0 && this.endIndex < MarkLaTeXtView.this.getText().length();
        }
    }
}
