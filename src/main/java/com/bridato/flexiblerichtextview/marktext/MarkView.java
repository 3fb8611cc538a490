/*
 * Renders marked-up text as a vertical stack of views inside a scrolling container, and runs a
 * custom text-selection menu with draggable cursors. setText cleans the string and hands it to
 * Tokenizer. setToken then walks the resulting token list with one shared cursor (mTokenIndex)
 * through the recursive until parser, which turns tokens into TextWithFormula runs, code views,
 * images, tables and quote views. setTokenResult wraps each text run in a MarkLaTeXtView and adds
 * every item to the LinearLayout built in init, keeping to a line budget. Style fields such as
 * color, size and limits are read only when that build runs, so setters must be called before
 * setText.
 */
package com.bridato.flexiblerichtextview.marktext;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import com.bridato.flexiblerichtextview.Attachment;
import com.bridato.flexiblerichtextview.FImageView;
import com.bridato.flexiblerichtextview.FlexibleRichTextView;
import com.bridato.flexiblerichtextview.IFlexibleRichImageLoader;
import com.bridato.flexiblerichtextview.QuoteView;
import com.bridato.flexiblerichtextview.R;
import com.bridato.flexiblerichtextview.SizeUtil;
import com.bridato.flexiblerichtextview.TextViewLinesUtil;
import com.bridato.flexiblerichtextview.TextWithFormula;
import com.bridato.flexiblerichtextview.Tokenizer;

import io.github.kbiakov.codeview.CodeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.scilab.forge.flexible.core.AjLatexMath;

/**
 * MarkTextView
 *
 * 默认不可选
 *
 * 简单tokenizer解析、用TextView承载字符内容
 */
public class MarkView extends FrameLayout
        implements MarkLaTeXtView.OnSelectStateChangedListener
        , ScrollableView.OnScrollStateChangedListener {
    private final static String TAG = "MarkTextView";

    /**
     * Largest default image width: 80% of the system display width, e.g. 864 px on a 1080 px wide
     * screen. Half of it (432 px) is the placeholder height when no height is given.
     */
    static final int MAX_IMAGE_WIDTH = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.8);

    /**
     * Vertical container inside scrollView; myAddView adds every rendered block here.
     */
    private LinearLayout linearLayout;

    private ScrollableView scrollView;
    /**
     * Most recent text view built by setTokenResult; getText and all selection and cursor code
     * work on this one view only.
     */
    private MarkLaTeXtView textView;
    /**
     * All text views of the last build, kept so changeTextColor can recolor them in place.
     */
    private List<MarkLaTeXtView> textViewList;

    /**
     * Attachments not yet placed inline. setToken removes those referenced by ATTACHMENT tokens,
     * and the rest are appended at the end when mShowRemainingAtt is set.
     */
    private List<Attachment> mAttachmentList;
    /**
     * Token list read by thisToken and next. Parsing loops stop on an END token, so the list is
     * expected to end with one.
     */
    private List<Tokenizer.TOKEN> mTokenList;
    /**
     * Cursor positions of start tags already found unclosed in the current token list.
     */
    private final Set<Integer> unclosed = new HashSet<>();
    private FlexibleRichTextView.OnViewClickListener mOnViewClickListener;
    private OnSetTokenResultCallback mOnSetTokenResultCallback;

    private int mConversationId;
    /**
     * False for table cells created by table, so a cell does not repeat the leftover attachments.
     */
    private boolean mShowRemainingAtt = true;
    private int mQuoteViewId = R.layout.default_quote_view;

    /**
     * Shared parse cursor into mTokenList. until advances it recursively and rewinds it with
     * setTokenIndex when a start tag has no matching end.
     */
    private int mTokenIndex;
    /**
     * True while the body of a center block is parsed, so images built there are marked centered;
     * cleared when a nested start tag's body returns.
     */
    private boolean mCenter;

    private Context mContext;

    /**
     * Static and shared by all instances; loadImage requires it to be set before any image token
     * or image attachment is rendered.
     */
    private static IFlexibleRichImageLoader mImageLoader = null;

    /**
     * 文本样式
     */
    @ColorInt
    private int textColor;
    /**
     * Stored in pixels and converted back to sp when applied to each text view.
     */
    private float textSize;
    /**
     * Values of zero or below leave text views unlimited; -1 is the attribute default.
     */
    private int maxLines;
    /**
     * Total line budget across all blocks; 0 turns the budget off, and maxLines applies instead.
     */
    private int linesLimit = 0;
    /**
     * Read by parseText to choose a newline instead of a space inside leading alignment markers.
     */
    private boolean headEnter = false;
    /**
     * Width passed to TextViewLinesUtil when counting how many lines a text block uses against
     * linesLimit.
     */
    private float linesWidth = SizeUtil.screenWidth();
    private float textPadding = 0;

    /**
     * 纯文本标记，代码、图片和表格以占位文字显示
     */
    private boolean pureText = false;

    /**
     * Sets the loader for every MarkView in the process, since the field is static.
     */
    public static void setImageLoader(IFlexibleRichImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Goes through the listener constructor with no listener and with remaining attachments shown;
     * no XML attributes are read on this path.
     */
    public MarkView(Context context) {
        this(context, null, true);
    }

    /**
     * Used by XML inflation; the attributes are read after init has built the scroll container.
     */
    public MarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initAttr(attrs);
    }

    /**
     * Reads the MarkTextView styled attributes, falling back to the current field values for the
     * boolean and size options, and recycles the TypedArray afterwards. The static AjLatexMath
     * paint, when present, takes this view's text color, which affects formulas drawn by any view
     * sharing that paint.
     */
    private void initAttr(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.MarkTextView);
        textColor = a.getColor(R.styleable.MarkTextView_mark_textColor, Color.BLACK);
        textSize = a.getDimension(R.styleable.MarkTextView_mark_textSize, SizeUtil.sp2px(20));
        maxLines = a.getInteger(R.styleable.MarkTextView_mark_maxLine, -1);
        pureText = a.getBoolean(R.styleable.MarkTextView_mark_pureText, pureText);
        linesLimit = a.getInteger(R.styleable.MarkTextView_mark_linesLimit, 0);
        linesWidth = a.getDimension(R.styleable.MarkTextView_mark_linesWidth, linesWidth);
        textPadding = a.getDimension(R.styleable.MarkTextView_mark_textPadding, textPadding);
        headEnter = a.getBoolean(R.styleable.MarkTextView_mark_headEnter, headEnter);
        a.recycle();
        if (AjLatexMath.getPaint() != null){
            AjLatexMath.getPaint().setColor(textColor);
        }
    }

    public MarkView(Context context, FlexibleRichTextView.OnViewClickListener listener) {
        this(context, listener, true);
    }

    /**
     * Programmatic constructor used by newInstance. It has no XML attributes, so initAttr gives
     * the style fields their attribute defaults.
     */
    public MarkView(Context context, FlexibleRichTextView.OnViewClickListener listener, boolean showRemainingAtt) {
        super(context);
        init(context, listener, showRemainingAtt);
        initAttr(null);
    }

    /**
     * Only stored; it takes effect on the next setText or setToken, unlike changeTextColor.
     */
    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Recolors the text views already built without storing the color, so a later rebuild uses
     * textColor again.
     */
    public void changeTextColor(int color) {
        if (textViewList != null){
            for(MarkLaTeXtView view: textViewList){
                view.setTextColor(color);
            }
        }
    }

    /**
     * Expects pixels, matching the attribute value read in initAttr.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setLinesLimit(int linesLimit) {
        this.linesLimit = linesLimit;
    }

    public int getLinesLimit() {
        return linesLimit;
    }

    public void setLinesWidth(float linesWidth) {
        this.linesWidth = linesWidth;
    }

    public float getLinesWidth() {
        return linesWidth;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setPureText(boolean aPureText) {
        pureText = aPureText;
    }

    public boolean isPureText() {
        return pureText;
    }

    public void setHeadEnter(boolean headEnter) {
        this.headEnter = headEnter;
    }

    public boolean isHeadEnter() {
        return headEnter;
    }

    /**
     * Runs parseText on the text, then tokenizes with a fresh empty attachment list.
     */
    public void setText(CharSequence text) {
        List<Attachment> list = new ArrayList<>();
        setText(parseText(text.toString()), list);
    }

    /**
     * Tokenizes the text as it is, without parseText or the character cleanup done by the String
     * overload.
     */
    public void setText(CharSequence text, List<Attachment> attachments) {
        this.mAttachmentList = attachments;
        mTokenList = Tokenizer.tokenizer(text, mAttachmentList);
        setToken(mTokenList, attachments);
    }

    public void setOnSetTokenResultCallback(OnSetTokenResultCallback onSetTokenResultCallback) {
        mOnSetTokenResultCallback = onSetTokenResultCallback;
    }

    public void setText(String text) {
        List<Attachment> list = new ArrayList<>();
        setText(parseText(text), list);
    }

    /**
     * Removes soft hyphens (U+00AD) and turns no-break spaces (U+00A0) into plain spaces before
     * tokenizing; any exception here is ignored and the text goes on unchanged. The attachments
     * list is kept by reference, and setToken shrinks it.
     */
    public void setText(String text, List<Attachment> attachments) {
        try {
            text = text.replaceAll("\u00AD", "");
            text = text.replaceAll("\u00A0", " ");
        } catch (Exception e) {
        }
        mAttachmentList = attachments;
        mTokenList = Tokenizer.tokenizer(text, mAttachmentList);
        setToken(mTokenList, attachments);
    }

    /**
     * Matches an alignment marker on one line: the side name after "hljs-", anything but a
     * newline, then three colons and l, r or c before the closing angle bracket.
     */
    private final Pattern leftCenterRightParsePattern = Pattern.compile("<:{3} hljs-(left|right|center)\\s*[^\\n]*\\s*:{3}[lrc]>");

    /**
     * The matcher keeps scanning the original string while the rewritten text goes into input, and
     * String.replace swaps every copy of the matched text. With headEnter on and input starting
     * with "<::: hljs-left", each pair of whitespace characters in a match, such as the two spaces
     * in "<::: hljs-left  a :::l>", becomes a newline.
     */
    private String parseText(String input) {
        Matcher leftCenterRightParseMatcher = leftCenterRightParsePattern.matcher(input);
        while (leftCenterRightParseMatcher.find()) {
            // 文本以左中右标记开头且开启headEnter时，连续两个空白换成换行，否则换成空格
            if ((input.startsWith("<::: hljs-left") || input.startsWith("<::: hljs-right") || input.startsWith("<::: hljs-center")) && headEnter) {
                input = input.replace(leftCenterRightParseMatcher.group(), leftCenterRightParseMatcher.group().replaceAll("\\s\\s", "\n"));
            } else {
                input = input.replace(leftCenterRightParseMatcher.group(), leftCenterRightParseMatcher.group().replaceAll("\\s\\s", " "));
            }
        }
        return input;
    }

    /**
     * Returns the text of the last built text view only, or an empty string before any text view
     * exists.
     */
    public String getText() {
        if (textView == null) {
            return "";
        } else {
            return textView.getText().toString();
        }
    }

    /**
     * Entry point when tokens already exist. It removes every inline-referenced attachment from
     * the given list, changing the caller's list, so only leftovers remain. It then restarts the
     * cursor at 0 and builds the views.
     */
    public void setToken(List<Tokenizer.TOKEN> tokenList, List<Attachment> attachments) {
        this.mAttachmentList = attachments;
        this.mTokenList = tokenList;
        for (Tokenizer.TOKEN token : tokenList) {
            if (token instanceof Tokenizer.ATTACHMENT) {
                mAttachmentList.remove(((Tokenizer.ATTACHMENT) token).attachment);
            }
        }
        resetTokenIndex();
        unclosed.clear();
        setTokenResult();
    }

    /**
     * Parses the whole token list with until(END) and appends the leftover attachments as images
     * or clickable text. It then adds each item as a child view, in order.
     */
    private void setTokenResult() {
        List list = until(Tokenizer.END.class);
        if (mShowRemainingAtt) {
            for (Attachment attachment : mAttachmentList) {
                append(list, attachment(attachment));
            }
        }
        if (list == null) {
            return;
        }

        textViewList = new ArrayList<>();
        // Line budget: each text block costs its measured line count and every other block costs
        // one line. With linesLimit 5, a text of 3 lines leaves 2, a code view then leaves 1, the
        // next block is still added and leaves 0, and the loop stops before the block after it.
        boolean linesLimitOpen = linesLimit > 0;
        int tempLinesLimit = linesLimit;
        for (Object object : list) {
            if (linesLimitOpen) {
                if (tempLinesLimit <= 0) {
                    break;
                }
            }
            if (object instanceof TextWithFormula) {
                TextWithFormula textWithFormula = (TextWithFormula) object;
                // Each TextWithFormula gets its own MarkLaTeXtView. This view receives its
                // selection events, and the result callback receives the parsed text once formulas
                // are processed.
                textView = new MarkLaTeXtView(mContext);
                textView.setTextIsSelectable(false);
                textView.setOnSelectStateChangedListener(this);
                textView.setOnFormulaParsedListener(new MarkLaTeXtView.OnFormulaParsedListener() {
                    @Override
                    public void onFormulaParsed(SpannableStringBuilder ssb) {
                        if(mOnSetTokenResultCallback != null){
                            mOnSetTokenResultCallback.onText(ssb);
                        }
                    }
                });
                textView.setPadding((int) textPadding, (int) textPadding, (int) textPadding, (int) textPadding);
                // textSize 以像素保存，这里换算成 sp
                textView.setTextSize(SizeUtil.px2sp(textSize));
                textView.setTextColor(textColor);
                textView.setTextWithFormula(textWithFormula);
                // LinkMovementMethod makes the ClickableSpans from URL tags and attachments
                // respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnViewClickListener != null) {
                            mOnViewClickListener.onViewClick();
                        }
                    }
                });
                textViewList.add(textView);

                myAddView(textView);
                if (linesLimitOpen) {
                    // With a budget, the full linesLimit caps this view, and its measured line
                    // count is then subtracted; measuring needs the text set above.
                    textView.setMaxLines(linesLimit);

                    tempLinesLimit -= TextViewLinesUtil.getTextViewLines(textView, (int) linesWidth);
                } else {
                    // Without a budget, a maxLines above zero truncates the text with an ellipsis
                    // at the end.
                    if (maxLines > 0) {
                        textView.setMaxLines(maxLines);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
                continue;
            }

            // Non-text blocks each count as one line of the budget.
            if (object instanceof CodeView) {
                tempLinesLimit--;
                myAddView((CodeView) object);
                continue;
            }

            if (object instanceof ImageView) {
                tempLinesLimit--;
                myAddView((ImageView) object);
                continue;
            }

            if (object instanceof HorizontalScrollView) {
                tempLinesLimit--;
                myAddView((HorizontalScrollView) object);
                continue;
            }

            if (object instanceof QuoteView) {
                tempLinesLimit--;
                myAddView((QuoteView) object);
                continue;
            }
        }
    }

    /**
     * Adds a block to the LinearLayout at full width with a 10 px top gap. The child count checked
     * belongs to this FrameLayout, which already holds the ScrollableView from init. Centered
     * images are wrapped in a full-width RelativeLayout so they sit in the middle of the row.
     */
    private void myAddView(View object) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (getChildCount() > 0) {
            lp.topMargin = 10;
        }
        if (object instanceof FImageView && ((FImageView) object).centered) {
            RelativeLayout layout = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layout.addView(object);
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(layout, lp);
        } else {
            linearLayout.addView(object, lp);
        }
    }

    private void resetTokenIndex() {
        mTokenIndex = 0;
    }

    /**
     * Recursive-descent parser over the shared cursor. It collects items until the current token
     * is END or of class cls and returns them. It returns null when END came first and cls was
     * another class, which tells the caller its start tag was never closed. The cursor is left on
     * the stopping token, so callers step past it with next. Adjacent text runs are merged through
     * append and concat.
     */
    private <T extends Tokenizer.TOKEN> List<Object> until(Class<T> cls) {
        List<Object> list = new ArrayList<>();
        while (true) {
            if (thisToken() instanceof Tokenizer.END) {
                break;
            }
            if (cls.isInstance(thisToken())) {
                break;
            }

            boolean ok = false;

            // An end tag met without an open start in this call is kept as literal text.
            for (int i = 0; i < end.length; i++) {
                if (end[i].isInstance(thisToken())) {
                    append(list, new TextWithFormula(thisToken().value));
                    ok = true;
                    break;
                }
            }

            // A start tag parses its body recursively up to the end class at the same index in
            // end, then applies the operation at that index. Example: BOLD_START, PLAIN "a",
            // BOLD_END returns "a" with a bold span, and the outer loop's next then steps past
            // BOLD_END.
            for (int i = 0; i < start.length; i++) {
                if (start[i].isInstance(thisToken())) {
                    // 颜色或链接标记的参数
                    String value = "";
                    if (thisToken() instanceof Tokenizer.CENTER_START) {
                        mCenter = true;
                    } else if (thisToken() instanceof Tokenizer.COLOR_START) {
                        value = ((Tokenizer.COLOR_START) thisToken()).color;
                    } else if (thisToken() instanceof Tokenizer.URL_START) {
                        value = ((Tokenizer.URL_START) thisToken()).url;
                    }
                    // Saved so an unclosed tag can be rewound to and shown as its own raw text;
                    // the body tokens after it are then parsed again as ordinary content.
                    final int tempIndex = getTokenIndex();
                    List l = null;
                    if (!unclosed.contains(tempIndex)) {
                        next();
                        l = until(end[i]);
                    }
                    mCenter = false;
                    if (l != null) {
                        concat(list, operate(l, operation[i], value));
                    } else {
                        unclosed.add(tempIndex);
                        setTokenIndex(tempIndex);
                        append(list, new TextWithFormula(thisToken().value));
                    }
                    ok = true;
                    break;
                }
            }

            // Tokens that are neither start nor end tags are turned into items by their type.
            if (!ok) {
                if (thisToken() instanceof Tokenizer.PLAIN) {
                    append(list, new TextWithFormula(thisToken().value));

                } else if (thisToken() instanceof Tokenizer.ICON) {
                    Tokenizer.ICON icon = (Tokenizer.ICON) thisToken();
                    TextWithFormula temp = new TextWithFormula(icon.value);
                    // ICON: the token text is kept and covered by an ImageSpan showing the icon
                    // resource.
                    temp.setSpan(new ImageSpan(mContext, icon.iconId), 0, icon.value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    append(list, temp);
                } else if (thisToken() instanceof Tokenizer.FORMULA) {
                    Tokenizer.FORMULA rawFormula = (Tokenizer.FORMULA) thisToken();
                    TextWithFormula temp = new TextWithFormula(thisToken().value);
                    // FORMULA: the whole token text is the formula range, and the LaTeX content is
                    // located at contentStart within it.
                    temp.addFormula(0, rawFormula.value.length(), rawFormula.content,
                            rawFormula.contentStart, rawFormula.contentStart + rawFormula.content.length());
                    append(list, temp);
                } else if (thisToken() instanceof Tokenizer.CODE_START) {
                    // CODE_START: gathers token values up to the matching CODE_END, counting
                    // nested CODE_START and CODE_END pairs. For CODE_START, PLAIN "x", CODE_END
                    // the depth goes from 1 to 0 at CODE_END and code becomes "x". The cursor
                    // stays on CODE_END for the outer next, and the closing token's own value is
                    // not added.
                    if (!pureText) {
                        int tempIndex = getTokenIndex();
                        StringBuilder code = new StringBuilder("");
                        StringBuilder text = new StringBuilder("");
                        int codeEndStartDepth = 1;
                        next();
                        //找code_end
                        while (true) {
                            if (thisToken() instanceof Tokenizer.END) {
                                break;
                            }
                            if (thisToken() instanceof Tokenizer.CODE_START) {
                                codeEndStartDepth++;
                            }
                            if (thisToken() instanceof Tokenizer.CODE_END) {
                                codeEndStartDepth--;
                                if (codeEndStartDepth == 0) {
                                    code.append(text);
                                    //完全转换成code
                                    break;
                                } else {
                                    // An inner close moves the gathered text into code and records
                                    // this close as the fallback resume point for the outer next.
                                    code.append(text);
                                    text.delete(0, text.length());
                                    tempIndex = getTokenIndex();
                                }
                            }
                            text.append(thisToken().value);
                            next();
                        }

                        if (codeEndStartDepth == 0) {
                            //转成代码视图
                            CodeView codeView = (CodeView) LayoutInflater.from(mContext).inflate(R.layout.code_view, this, false);
                            codeView.setCode(code.toString());
                            list.add(codeView);
                        } else {
                            // Input ended before the outermost close. If an inner pair closed, the
                            // cursor jumps to the saved point and the text gathered up to that
                            // close becomes the code view. Otherwise the cursor returns to
                            // CODE_START and only that token's own value is shown as text.
                            if (!TextUtils.isEmpty(code)) {
                                setTokenIndex(tempIndex);
                                CodeView codeView = (CodeView) LayoutInflater.from(mContext).inflate(R.layout.code_view, this, false);
                                codeView.setCode(code.toString());
                                list.add(codeView);
                            } else {
                                setTokenIndex(tempIndex);
                                append(list, new TextWithFormula(thisToken().value));
                            }
                        }
                    }else{
                        // Pure-text mode shows a placeholder instead of a code view and leaves the
                        // body tokens to be parsed as ordinary content.
                        append(list, new TextWithFormula("[代码]"));
                    }

                } else if (thisToken() instanceof Tokenizer.IMAGE) {
                    if (!pureText) {
                        Tokenizer.IMAGE image = (Tokenizer.IMAGE) thisToken();
                        // The centered flag is set after loadImage returns; the load callback
                        // reads it again when it runs.
                        final FImageView imageView = loadImage(image.url, image.width, image.height);
                        if (mCenter) {
                            imageView.centered = true;
                        }
                        append(list, imageView);
                    }else{
                        append(list, new TextWithFormula("[图片]"));
                    }
                } else if (thisToken() instanceof Tokenizer.TABLE) {
                    if (!pureText) {
                        // table returns a horizontally scrollable grid built from the token text.
                        append(list, table(thisToken().value));
                    }else{
                        append(list, new TextWithFormula("[表格]"));
                    }
                } else if (thisToken() instanceof Tokenizer.ATTACHMENT) {
                    append(list, attachment(((Tokenizer.ATTACHMENT) thisToken()).attachment));
                } else if (thisToken() instanceof Tokenizer.QUOTE_START) {
                    // QUOTE_START: collects the tokens up to the matching QUOTE_END into a token
                    // list for a QuoteView. Any nested quote, with all its tokens, is skipped by
                    // counting depth.
                    int depth = 1;
                    List<Tokenizer.TOKEN> quoteViewTokenList = new ArrayList<>();
                    final int quoteStartIndex = getTokenIndex();
                    next();
                    while (true) {
                        if (thisToken() instanceof Tokenizer.END) {
                            break;
                        }
                        if (thisToken() instanceof Tokenizer.QUOTE_START) {
                            // 跳过嵌套的引用
                            depth++;
                            while (depth > 1) {
                                next();
                                if (thisToken() instanceof Tokenizer.END) {
                                    break;
                                }
                                if (thisToken() instanceof Tokenizer.QUOTE_START) {
                                    depth++;
                                    continue;
                                }
                                if (thisToken() instanceof Tokenizer.QUOTE_END) {
                                    depth--;
                                }
                            }
                            if (depth == 1) {
                                next();
                            }
                            continue;
                        }
                        if (thisToken() instanceof Tokenizer.QUOTE_END) {
                            break;
                        }
                        quoteViewTokenList.add(thisToken());
                        next();
                    }

                    // Closed quote: an END token taking the QUOTE_END position is appended, so the
                    // collected list ends the way a full token list does.
                    if (thisToken() instanceof Tokenizer.QUOTE_END) {
                        //转成quoteView
                        quoteViewTokenList.add(new Tokenizer.END(thisToken().position));
                        QuoteView quoteView = QuoteView.newInstance(MarkView.this, mQuoteViewId);
                        quoteView.setAttachmentList(mAttachmentList);
                        quoteView.setPadding(0, 8, 0, 8);
                        quoteView.setTokens(quoteViewTokenList);
                        quoteView.setOnButtonClickListener(mOnViewClickListener);
                        list.add(quoteView);
                    } else {
                        // Unclosed quote: the cursor returns to QUOTE_START and only that token's
                        // own value is shown as text.
                        setTokenIndex(quoteStartIndex);
                        append(list, new TextWithFormula(thisToken().value));
                    }
                }
            }
            // Branches leave the cursor on a token they have already dealt with, and this single
            // step moves past it.
            next();
        }
        // Reached END without meeting cls: null marks an unclosed tag, unless cls is END itself.
        if (cls.isInstance(thisToken())) {
            return list;
        }
        return null;
    }

    /**
     * Images become FImageViews, centered inside a center body. Other attachments become their
     * text with a tap span that calls onAttClick, followed by two newlines.
     */
    private Object attachment(final Attachment attachment) {
        Object object = null;
        if (attachment.isImage()) {
            final FImageView imageView = loadImage(attachment.getUrl());
            if (mCenter) {
                imageView.centered = true;
            }
            object = imageView;
        } else {
            object = new TextWithFormula(attachment.getText());
            ((TextWithFormula) object).setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mOnViewClickListener != null) {
                        mOnViewClickListener.onAttClick(attachment);
                    }
                }
            }, 0, attachment.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 附件加两个换行
            ((TextWithFormula) object).append("\n\n");
        }
        return object;
    }

    /**
     * Routes one item through concat so that text merging applies.
     */
    private void append(List<Object> list, Object t) {
        concat(list, Collections.singletonList(t));
    }

    /**
     * start, end and operation are parallel arrays: index i pairs a start tag with its end tag and
     * its span operation, so all three must be edited together.
     */
    private final Class[] end =
            {
                    Tokenizer.CENTER_END.class,
                    Tokenizer.LEFT_END.class,
                    Tokenizer.RIGHT_END.class,
                    Tokenizer.BOLD_END.class,
                    Tokenizer.ITALIC_END.class,
                    Tokenizer.UNDERLINE_END.class,
                    Tokenizer.DELETE_END.class,
                    Tokenizer.CURTAIN_END.class,
                            Tokenizer.TITLE_END.class,
                    Tokenizer.COLOR_END.class,
                    Tokenizer.URL_END.class
            };

    private final Class[] start =
            {
                    Tokenizer.CENTER_START.class,
                    Tokenizer.LEFT_START.class,
                    Tokenizer.RIGHT_START.class,
                    Tokenizer.BOLD_START.class,
                    Tokenizer.ITALIC_START.class,
                    Tokenizer.UNDERLINE_START.class,
                    Tokenizer.DELETE_START.class,
                    Tokenizer.CURTAIN_START.class,
                    Tokenizer.TITLE_START.class,
                    Tokenizer.COLOR_START.class,
                    Tokenizer.URL_START.class
            };

    private final String CENTER_OP = "center";
    private final String LEFT_OP = "left";
    private final String RIGHT_OP = "right";
    private final String BOLD_OP = "bold";
    private final String ITALIC_OP = "italic";
    private final String UNDERLINE_OP = "underline";
    private final String DELETE_OP = "delete";
    private final String CURTAIN_OP = "curtain";
    private final String TITLE_OP = "title";
    private final String COLOR_OP = "color";
    private final String URL_OP = "url";

    private final String[] operation =
            {
                    CENTER_OP,
                    LEFT_OP,
                    RIGHT_OP,
                    BOLD_OP,
                    ITALIC_OP,
                    UNDERLINE_OP,
                    DELETE_OP,
                    CURTAIN_OP,
                    TITLE_OP,
                    COLOR_OP,
                    URL_OP
            };

    /**
     * -1 means the size was not given.
     */
    private FImageView loadImage(String url) {
        return loadImage(url, -1);
    }

    private FImageView loadImage(String url, int width) {
        return loadImage(url, width, width);
    }

    /**
     * Sizes the view before loading and again after. Before loading: both sizes given are used as
     * they are; width only gives width by MAX_IMAGE_WIDTH/2; height only gives MAX_IMAGE_WIDTH by
     * height; neither gives MAX_IMAGE_WIDTH by half of it, e.g. 864 by 432. After the drawable
     * arrives, missing sides become WRAP_CONTENT, and adjustViewBounds keeps the drawable's aspect
     * ratio.
     */
    private FImageView loadImage(String url, int width, int height) {
        FImageView imageView = new FImageView(mContext);
        ViewGroup.MarginLayoutParams layoutParams = null;
        // 图片加载完成后使用的宽高，未指定的一边为WRAP_CONTENT
        int lambdaWidth;
        int lambdaHeight;
        // lambdaWidth and lambdaHeight are assigned once on each branch so the callback below can
        // capture them.
        if (height != -1 && width != -1){
            lambdaWidth = width;
            lambdaHeight = height;
            layoutParams = new FrameLayout.LayoutParams(width, height);

            if (imageView.centered) {
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, height);
                layoutParams = rllp;
                rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
        }else {
            if(width != -1){
                lambdaWidth = width;
                lambdaHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams = new FrameLayout.LayoutParams(width, MAX_IMAGE_WIDTH/2);

                if (imageView.centered) {
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, MAX_IMAGE_WIDTH/2);
                    layoutParams = rllp;
                    rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
            }else if (height != -1){
                lambdaWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                lambdaHeight = height;
                layoutParams = new FrameLayout.LayoutParams(MAX_IMAGE_WIDTH, height);

                if (imageView.centered) {
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(MAX_IMAGE_WIDTH, height);
                    layoutParams = rllp;
                    rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
            }else {
                lambdaWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                lambdaHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams = new FrameLayout.LayoutParams(MAX_IMAGE_WIDTH, MAX_IMAGE_WIDTH/2);

                if (imageView.centered) {
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(MAX_IMAGE_WIDTH, MAX_IMAGE_WIDTH/2);
                    layoutParams = rllp;
                    rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
            }
        }
        imageView.setLayoutParams(layoutParams);

        imageView.setAdjustViewBounds(true);
        imageView.setPadding(0,0,0,10);
        // Throws a NullPointerException with this message when setImageLoader was never called.
        IFlexibleRichImageLoader imageLoader = Objects.requireNonNull(mImageLoader, "FlexibleRichTextView has no image loader");
        // When the loader delivers the drawable, the view's params are replaced by the final
        // sizes, the image is set, and a tap reports onImgClick with this URL.
        imageLoader.loadImageDrawable(imageView, url, drawable -> {
            ViewGroup.MarginLayoutParams lp1 = null;
            if (imageView.centered) {
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(lambdaWidth, lambdaHeight);
                lp1 = rllp;
                rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            } else {
                lp1 = new LinearLayout.LayoutParams(lambdaWidth, lambdaHeight);
            }
            imageView.setLayoutParams(lp1);
            imageView.setImageDrawable(drawable);

            imageView.setOnClickListener(view -> {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onImgClick(imageView, url);
                }
            });
        });
        return imageView;
    }

    /**
     * Applies one span type over the full length of every text item in the body. View items are
     * skipped, except that the alignment operations give ImageViews a CENTER scale type. values[0]
     * carries the tag parameter: a color string for COLOR_OP or a URL for URL_OP.
     */
    private List<Object> operate(List<Object> list, String op, String... values) {
        switch (op) {
            case CENTER_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (o instanceof ImageView) {
                        ((ImageView) o).setScaleType(ImageView.ScaleType.CENTER);
                    }
                }
                break;
            case LEFT_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL),
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (o instanceof ImageView) {
                        ((ImageView) o).setScaleType(ImageView.ScaleType.CENTER);
                    }
                }
                break;
            case RIGHT_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (o instanceof ImageView) {
                        ((ImageView) o).setScaleType(ImageView.ScaleType.CENTER);
                    }
                }
                break;
            case BOLD_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new StyleSpan(Typeface.BOLD),
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            case ITALIC_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new StyleSpan(Typeface.ITALIC),
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            case UNDERLINE_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new UnderlineSpan(),
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            case DELETE_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new StrikethroughSpan(),
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            case CURTAIN_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new BackgroundColorSpan(Color.DKGRAY),
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            case TITLE_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new RelativeSizeSpan(1.3f),
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            case COLOR_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        // Color.parseColor throws IllegalArgumentException on an unknown color
                        // string, and the span is then simply not added.
                        try {
                            int color = Color.parseColor(values[0]);
                            ((TextWithFormula) o).setSpan(
                                    new ForegroundColorSpan(color),
                                    0,
                                    ((TextWithFormula) o).length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }
                break;
            // Tapping the text opens values[0] with an ACTION_VIEW intent started from mContext.
            case URL_OP:
                for (Object o : list) {
                    if (o instanceof TextWithFormula) {
                        ((TextWithFormula) o).setSpan(
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        try {
                                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(values[0])));
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                0,
                                ((TextWithFormula) o).length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            default:
                break;
        }
        return list;
    }

    private List<Object> operate(List<Object> list, String op) {
        return operate(list, op, "");
    }

    /**
     * Appends objectList to list, fusing the last text of list with the first text of objectList
     * into one TextWithFormula. The second text's formula offsets are shifted by the first text's
     * length before the append, because that length grows after it. For "ab" followed by a formula
     * at 0..5, the formula moves to 2..7. The merged first item of objectList is not added itself.
     */
    private <T> void concat(List<Object> list, List<T> objectList) {
        if (list.isEmpty()) {
            list.addAll(objectList);
            return;
        }
        if (objectList.isEmpty()) {
            return;
        }
        if (list.get(list.size() - 1) instanceof TextWithFormula && objectList.get(0) instanceof TextWithFormula) {
            TextWithFormula before = (TextWithFormula) list.get(list.size() - 1);
            TextWithFormula after = (TextWithFormula) objectList.get(0);
            for (TextWithFormula.Formula formula : after.getFormulas()) {
                formula.start += before.length();
                formula.end += before.length();
                formula.contentStart += before.length();
                formula.contentEnd += before.length();
            }
            before.getFormulas().addAll(after.getFormulas());
            before.append(after);
            list.addAll(objectList.subList(1, objectList.size()));
        } else {
            list.addAll(objectList);
        }
    }

    /**
     * Reads the token under the shared cursor; List.get throws if the cursor is past the end.
     */
    private Tokenizer.TOKEN thisToken() {
        return mTokenList.get(mTokenIndex);
    }

    private void next() {
        mTokenIndex++;
    }

    /**
     * Public so parsing can be rewound; until saves and restores this index around unclosed tags.
     */
    public int getTokenIndex() {
        return mTokenIndex;
    }

    public void setTokenIndex(int tokenIndex) {
        mTokenIndex = tokenIndex;
    }

    /**
     * Builds a grid from the first Markdown-style table in the text: an optional header row, a
     * separator row of dashes with optional colons, then one or more body rows. Returns null when
     * the text holds no such table.
     */
    private View table(CharSequence text) {

        HorizontalScrollView scrollView = null;

        Matcher matcher = Pattern.compile(
                "(?:\\n|^)"
                        +
                        "( *\\|.+\\| *\\n)??"
                        +
                        "( *\\|(?: *:?----*:? *\\|)+ *\\n)"
                        +
                        "((?: *\\|.+\\| *(?:\\n|$))+)"
        ).matcher(text);
        if (matcher.find()) {
            List<String> header = null;
            if (!TextUtils.isEmpty(matcher.group(1))) {
                header = new ArrayList<>(Arrays.asList(matcher.group(1).split("\\|")));
                format(header);
            }
            // Column alignment comes from the separator: ":---:" centers, ":---" is left, "---:"
            // is right, and plain dashes center. The column count also comes from this row.
            List<String> tempAlign = new ArrayList<>(Arrays.asList(matcher.group(2).split("\\|")));
            format(tempAlign);
            int len = tempAlign.size();
            int[] align = new int[len];
            for (int i = 0; i < tempAlign.size(); i++) {
                String temp = tempAlign.get(i);
                if (temp.startsWith(":") && temp.endsWith(":")) {
                    align[i] = Gravity.CENTER;
                } else if (temp.startsWith(":")) {
                    align[i] = Gravity.LEFT;
                } else if (temp.endsWith(":")) {
                    align[i] = Gravity.RIGHT;
                } else {
                    align[i] = Gravity.CENTER;
                }
            }
            // Escaped pipes in body rows are swapped for a placeholder character before splitting
            // on "|", and each cell swaps them back to "|", so a \| b stays in one cell.
            String[] temp = matcher.group(3).replace("\\|", "\uf487").split("\n");
            List<List<String>> rows = new ArrayList<>();
            for (String s : temp) {
                rows.add(format(new ArrayList<>(Arrays.asList(s.split("\\|")))));
            }

            List<String[]> lines = new ArrayList<>();
            if (header != null) {
                // Rows become arrays of the separator's length; a shorter row is padded with null
                // cells, which newInstance leaves empty.
                lines.add(header.toArray(new String[len]));
            }
            for (List<String> row : rows) {
                lines.add(row.toArray(new String[len]));
            }
            scrollView = new HorizontalScrollView(getContext());
            TableLayout tableLayout = new TableLayout(mContext);
            // A 1 px black line goes above the first row and under every row; vertical lines sit
            // before the first cell and after each cell.
            tableLayout.addView(getHorizontalDivider());
            for (int i = 0; i < lines.size(); i++) {
                String[] row = lines.get(i);
                TableRow tableRow = new TableRow(mContext);
                tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                tableRow.addView(getVerticalDivider());
                for (int j = 0; j < len; j++) {
                    String entry = row[j] == null ? row[j] : row[j].replace("\uf487", "|");
                    // Each cell is a nested MarkView parsed on its own. It shares the listener and
                    // the attachment list, which the cell's setToken also trims, but it does not
                    // append leftover attachments.
                    MarkView instance = newInstance(getContext(), entry, mAttachmentList, mOnViewClickListener, false);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

                    switch (align[j]) {
                        case Gravity.CENTER:
                            lp.gravity = Gravity.CENTER;
                            break;
                        case Gravity.LEFT:
                            lp.gravity = Gravity.START;
                            break;
                        case Gravity.RIGHT:
                            lp.gravity = Gravity.END;
                            break;
                    }
                    instance.setPadding(10, 10, 10, 10);
                    instance.setLayoutParams(lp);
                    tableRow.addView(instance);
                    tableRow.addView(getVerticalDivider());
                }
                tableLayout.addView(tableRow);
                tableLayout.addView(getHorizontalDivider());
            }
            scrollView.addView(tableLayout);
        }
        return scrollView;
    }

    /**
     * Drops an empty or newline-only first or last entry, walking backwards so removals do not
     * shift indices not yet visited, then trims the rest. For "|a||b|" the split gives "", "a",
     * "", "b", which becomes a, an empty cell and b.
     */
    private List<String> format(List<String> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            String temp = list.get(i);
            if ((i == 0 || i == list.size() - 1) && (TextUtils.isEmpty(temp) || temp.equals("\n"))) {
                list.remove(i);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            list.set(i, list.get(i).trim());
        }
        return list;
    }

    /**
     * Builds through the listener constructor, so no XML attributes are read; empty or null text
     * leaves the view blank.
     */
    public static MarkView newInstance(Context context, String text, List<Attachment> list, FlexibleRichTextView.OnViewClickListener onViewClickListener, boolean showRemainingAtt) {
        MarkView instance = new MarkView(context, onViewClickListener, showRemainingAtt);
        if (!TextUtils.isEmpty(text)) {
            instance.setText(text, list);
        }
        return instance;
    }

    private View getHorizontalDivider() {
        View view = new View(mContext);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.black));
        return view;
    }

    private View getVerticalDivider() {
        View view = new View(mContext);
        TableRow.LayoutParams params = new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.black));
        return view;
    }

    private void init(Context context) {
        init(context, null);
    }

    private void init(Context context, FlexibleRichTextView.OnViewClickListener listener) {
        init(context, listener, true);
    }

    /**
     * Clears the children and builds a ScrollableView holding a vertical LinearLayout;
     * addViewInLayout attaches the scroll view without requesting a new layout pass. This view
     * listens to the scroll state to hide and show the selection menu.
     */
    private void init(Context context, FlexibleRichTextView.OnViewClickListener listener, boolean showRemainingAtt) {
        mOnViewClickListener = listener;
        mContext = context;
        mShowRemainingAtt = showRemainingAtt;

        removeAllViews();

        scrollView = new ScrollableView(mContext);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(false);

        addViewInLayout(scrollView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        scrollView.setOnScrollStateChangedListener(this);
    }

    /**
     * Text, image and attachment clicks read this field when they happen, so the new listener
     * applies to them at once. Quote views and table cells receive the listener when they are
     * built.
     */
    public void setOnClickListener(FlexibleRichTextView.OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    public int getConversationId() {
        return mConversationId;
    }

    public void setConversationId(int conversationId) {
        mConversationId = conversationId;
    }

    /**
     * Layout used for quote views built by later parses.
     */
    public void setQuoteViewId(@LayoutRes int quoteViewId){
        mQuoteViewId = quoteViewId;
    }

    /**
     * Runs after XML inflation: the padding set on this view is moved to scrollView, so content
     * scrolls within it according to clipToPadding, and this frame's own padding is cleared.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 把自身的padding转交给scrollView
        scrollView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        scrollView.setClipToPadding(getClipToPadding());
        setPadding(0, 0, 0, 0);
        setClipToPadding(true);
    }

    /**
     * Receives each text view's parsed content once its formulas are processed.
     */
    public interface OnSetTokenResultCallback {
        void onText(SpannableStringBuilder ssb);
    }

    public interface OnActionMenuCallback {
        boolean onActionItemClicked(ActionMode mode, MenuItem item, TextView textView);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);
    }

    public interface OnViewClickListener {
        void onViewClick();
        void onImgClick(ImageView view);
        void onAttClick(Attachment attachment);
        void onQuoteButtonClick(View view, boolean isOpenApplet);
    }

    /**
     * The selection methods delegate to textView, the last text view built, so setText must have
     * built one first.
     */
    public List<SelectIndex> getSelectedIndexList() {
        return textView.getSelectedIndexList();
    }

    public void setOnSelectedMarkChangedListener(MarkLaTeXtView.OnSelectedMarkChangedListener selectedIndexChangedListener) {
        textView.setOnSelectedMarkChangedListener(selectedIndexChangedListener);
    }

    public void setSelectedIndexList(List<SelectIndex> selectedIndexList) {
        textView.setSelectedIndexList(selectedIndexList);
    }

    /**
     * Scroll events keep the selection UI in step: the menu hides when scrolling starts, the
     * cursors follow each scroll step, and the menu returns when scrolling ends.
     */
    @Override
    public void onScrollStart() {
        dismissMenu();
    }

    @Override
    public void onScrolling(int dy) {
        updateCursor();
    }

    @Override
    public void onScrollEnd() {
        showMenu();
    }

    @Override
    public void onClickSelect() {

    }

    /**
     * On a new selection, creates a left cursor at the start character and a right cursor at the
     * end character, each as tall as its line (descent minus top). The character positions are in
     * scrolled content coordinates, so scrollY is subtracted to place the cursors in this view.
     */
    @Override
    public void onStartSelect(MarkLaTeXtView.SelectRange selectRange) {
        if (selectRange.isSelected()) {
            SelectCursorView.OnMovingListener onMovingListener = new SelectCursorView.OnMovingListener() {
                @Override
                public void onMoveStart(SelectCursorView view) {
                    dismissMenu();
                }

                @Override
                public void onMoveEnd(SelectCursorView view) {
                    showMenu();
                }

                @Override
                public void onMoving(SelectCursorView view, float movedX, float movedY) {
                    // Converts the drag point back to content coordinates before looking up the
                    // character index.
                    movedY += scrollView.getScrollY();
                    int index = Math.min(textView.findIndexByXY(movedX, movedY), textView.getText().length() - 1);
                    MarkLaTeXtView.SelectRange selectRange = textView.getSelectRange();

                    // Dragging one cursor past the other swaps the two, so left stays left. With
                    // range 5..10 and the left cursor dragged to index 12, the cursors swap and
                    // the range becomes 10..12.
                    if (view.getLeftOrRight()) {
                        // select left
                        if (index <= selectRange.endIndex) {
                            textView.setSelectRange(index, selectRange.endIndex);
                        } else {
                            switchLeftRightCursor();
                            textView.setSelectRange(selectRange.endIndex, index);
                        }
                    } else {
                        // select right
                        if (index >= selectRange.startIndex) {
                            textView.setSelectRange(selectRange.startIndex, index);
                        } else {
                            switchLeftRightCursor();
                            textView.setSelectRange(index, selectRange.startIndex);
                        }
                    }
                }
            };


            TextMark.TextInfo textInfo = textView.getTextInfo(selectRange.startIndex);
            leftCursorView = SelectCursorView.Companion.create(this, textInfo.getDescent() - textInfo.getTop());
            leftCursorView.setOnMovingListener(onMovingListener);
            leftCursorView.setLeftOrRight(true);
            leftCursorView.showAt(textInfo.getStartX(), textInfo.getAscent() - scrollView.getScrollY());

            TextMark.TextInfo textInfo2 = textView.getTextInfo(selectRange.endIndex);
            rightCursorView = SelectCursorView.Companion.create(this, textInfo2.getDescent() - textInfo2.getTop());
            rightCursorView.setOnMovingListener(onMovingListener);
            rightCursorView.setLeftOrRight(false);
            rightCursorView.showAt(textInfo2.getEndX(), textInfo2.getAscent() - scrollView.getScrollY());
        }
    }
    /**
     * Swaps the cursor references and resets their side flags, so the onMoving rules keep applying
     * to the correct cursor.
     */
    private void switchLeftRightCursor(){
        SelectCursorView temp = leftCursorView;
        leftCursorView = rightCursorView;
        rightCursorView = temp;

        leftCursorView.setLeftOrRight(true);
        rightCursorView.setLeftOrRight(false);
    }

    @Override
    public void onSelectUp(RectF selectRectF) {

    }

    @Override
    public void onSelectRangeChanged(MarkLaTeXtView.SelectRange selectRange) {
        updateCursor();
    }

    @Override
    public void onCancelSelect() {
        dismissMenu();
        dismissCursor();
    }

    /**
     * Moves both cursors to the current range ends, converting content y to view y with scrollY;
     * does nothing without a selection.
     */
    public void updateCursor() {
        if (textView == null) {
            return;
        }
        if (textView.getSelectRange().isSelected()) {
            {
                TextMark.TextInfo textInfo = textView.getTextInfo(textView.getSelectRange().startIndex);
                if (leftCursorView != null) {
                    leftCursorView.update(textInfo.getStartX(), textInfo.getAscent() - scrollView.getScrollY());
                }
            }
            {
                TextMark.TextInfo textInfo = textView.getTextInfo(textView.getSelectRange().endIndex);
                if (rightCursorView != null) {
                    rightCursorView.update(textInfo.getEndX(), textInfo.getAscent() - scrollView.getScrollY());
                }
            }
        }
    }

    private SelectMenuView selectMenuView = null;
    private SelectCursorView leftCursorView = null;
    private SelectCursorView rightCursorView = null;

    /**
     * Shows at most one menu, never while scrolling, and only when the selection has a bounding
     * rect. isMark tells whether the whole range is already marked, which picks the menu mode.
     */
    public void showMenu() {
        if (selectMenuView != null) {
            return;
        }
        if (scrollView.isScrolling()) {
            return;
        }
        if (textView == null) {
            return;
        }
        boolean isMark = textView.isSelectingRangeAllMarked();
        RectF selectRectF = textView.getSelectRect();
        if (selectRectF != null) {
            showMenu(selectRectF, isMark);
        }
    }

    /**
     * Each action applies to textView and then leaves select mode; the rect is converted to
     * view-relative edges before the menu is positioned.
     */
    private void showMenu(RectF rectF, boolean isMark) {
        selectMenuView = SelectMenuView.Companion.create(this);
        selectMenuView.setOnMenuClickListener(new SelectMenuView.OnMenuClickListener() {
            @Override
            public void addUnderLine() {
                textView.addSelectedIndexRange();
                textView.exitSelectMode();
            }

            @Override
            public void removeUnderLine() {
                textView.removeSelectedIndexRange();
                textView.exitSelectMode();
            }

            @Override
            public void copy() {
                textView.copySelected();
                textView.exitSelectMode();
            }
        });
        selectMenuView.switchMenuMode(!isMark);
        syncSelectRect(rectF);
        selectMenuView.showByRect(rectF);
    }

    /**
     * Clearing the reference lets the next showMenu create a new menu.
     */
    public void dismissMenu() {
        if (selectMenuView != null) {
            selectMenuView.dismiss();
            selectMenuView = null;
        }
    }

    private void dismissCursor() {
        if (leftCursorView != null) {
            leftCursorView.dismiss();
            leftCursorView = null;
        }
        if (rightCursorView != null) {
            rightCursorView.dismiss();
            rightCursorView = null;
        }
    }

    /**
     * Converts the content rect in place: top becomes the distance from this view's top, bottom
     * the distance from its bottom, and right the distance from its right edge; left is unchanged.
     * With height 800, scrollY 100 and bottom 400, bottom becomes 800 - 300 = 500.
     */
    private void syncSelectRect(RectF rectF) {
        int scrollY = this.scrollView.getScrollY();
        rectF.top = rectF.top - scrollY;
        rectF.bottom = getMeasuredHeight() - (rectF.bottom - scrollY);
        rectF.right = getMeasuredWidth() - rectF.right;
    }
}
