/*
 * Shows rich text (see Tokenizer) as a column of views: every text run becomes a TextView whose
 * formulas are drawn as images in place of their source, images are loaded through the image
 * loader, quotes become QuoteViews, tables grids of cells and code blocks monospaced text. Tags
 * set spans (bold, colour, link, ...) over the text they enclose; a tag left open is shown as it
 * is. Style setters (text colour and size in px, pure text, lines limit) take effect at the next
 * setText.
 */
package com.bridato.flexiblerichtextview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.bridato.flexiblerichtextview.marktext.MarkView;

import org.scilab.forge.flexible.core.AjLatexMath;
import org.scilab.forge.flexible.core.Insets;
import org.scilab.forge.flexible.core.TeXFormula;
import org.scilab.forge.flexible.core.TeXIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlexibleRichTextView extends LinearLayout {

    /**
     * Shared by every instance. When it is null, images are still created but nothing is loaded
     * into them.
     */
    private static IFlexibleRichImageLoader imageLoader;

    @ColorInt
    private int textColor = Color.BLACK;
    // 像素
    private float textSize = SizeUtil.sp2px(16);
    // 纯文本：代码、图片和表格以占位文字显示
    private boolean pureText = false;
    // 总行数上限，0 为不限
    private int linesLimit = 0;
    /**
     * These settings are stored so that views built by later setText calls get them too. The
     * change methods also push them onto the text views that already exist.
     */
    private boolean textIsSelectable = false;
    private ActionMode.Callback actionModeCallback;
    private OnViewClickListener onViewClickListener;
    private OnSetTokenResultCallback onSetTokenResultCallback;

    /**
     * The token list and tokenIndex form the parse cursor of one setToken call. The methods until,
     * code and quote move the cursor forward and sometimes reset it.
     */
    private List<Tokenizer.TOKEN> tokens = new ArrayList<>();
    private List<Attachment> attachments = new ArrayList<>();
    private int tokenIndex;
    /**
     * Every TextView made by textView, in display order. Code blocks and table cells are not in
     * this list, so the change methods, getText, getLines and the selection methods skip them.
     */
    private final List<TextView> textViews = new ArrayList<>();
    // 已知未闭合的开始标签所在的记号位置
    private final Set<Integer> unclosed = new HashSet<>();

    public FlexibleRichTextView(Context context) {
        this(context, null);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The items of the text are stacked top to bottom.
        setOrientation(VERTICAL);
    }

    /**
     * Loader of the images of every FlexibleRichTextView and MarkView.
     */
    public static void setImageLoader(IFlexibleRichImageLoader loader) {
        // The same loader is handed to MarkView.
        imageLoader = loader;
        MarkView.setImageLoader(loader);
    }

    public void setTextColor(@ColorInt int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Recolours the text already shown.
     */
    public void changeTextColor(@ColorInt int color) {
        // Formula bitmaps already drawn, code blocks and table cells keep their old colour,
        // because only textViews are recoloured.
        textColor = color;
        for (TextView view : textViews) {
            view.setTextColor(color);
        }
    }

    /**
     * The size is in pixels; text views apply it with COMPLEX_UNIT_PX.
     */
    public void setTextSize(float px) {
        textSize = px;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setPureText(boolean pureText) {
        this.pureText = pureText;
    }

    public boolean isPureText() {
        return pureText;
    }

    public void setLinesLimit(int linesLimit) {
        // Zero or a negative value means no limit, since the limit is only applied when it is
        // above 0.
        this.linesLimit = linesLimit;
    }

    public void changeTextIsSelectable(boolean selectable) {
        textIsSelectable = selectable;
        for (TextView view : textViews) {
            view.setTextIsSelectable(selectable);
        }
    }

    public void setActionMode(ActionMode.Callback callback) {
        actionModeCallback = callback;
        for (TextView view : textViews) {
            view.setCustomSelectionActionModeCallback(callback);
        }
    }

    public void setOnClickListener(OnViewClickListener listener) {
        onViewClickListener = listener;
    }

    public void setOnSetTokenResultCallback(OnSetTokenResultCallback callback) {
        onSetTokenResultCallback = callback;
    }

    public void setText(CharSequence text) {
        // Null is treated as empty text, and there are no attachments.
        setText(text == null ? "" : text.toString(), new ArrayList<>());
    }

    public void setText(String text) {
        setText(text == null ? "" : text, new ArrayList<>());
    }

    public void setText(String text, List<Attachment> attachments) {
        setToken(Tokenizer.tokenizer(text == null ? "" : text, attachments), attachments);
    }

    /**
     * Builds the views from tokens (ending with END); attachments named by ATTACHMENT tokens are
     * shown there, the others after the text.
     */
    public void setToken(List<Tokenizer.TOKEN> tokenList, List<Attachment> attachmentList) {
        // Every call rebuilds all child views from scratch.
        removeAllViews();
        textViews.clear();
        tokens = tokenList;
        // The list is copied, so removing the attachments shown inline does not change the
        // caller's list.
        attachments = attachmentList == null ? new ArrayList<>() : new ArrayList<>(attachmentList);
        // Attachments named by an ATTACHMENT token are removed here so they are not shown a second
        // time after the text. Attachment has no equals, so removal matches the same object.
        for (Tokenizer.TOKEN token : tokens) {
            if (token instanceof Tokenizer.ATTACHMENT) {
                attachments.remove(((Tokenizer.ATTACHMENT) token).attachment);
            }
        }
        // unclosed holds positions in this token list, so it must be cleared together with the
        // cursor.
        tokenIndex = 0;
        unclosed.clear();
        List<Object> items = until(Tokenizer.END.class);
        if (items == null) {
            items = new ArrayList<>();
        }
        // Leftover attachments go through concat, so a non-image attachment joins the last text
        // run. For example, "abc" followed by a file attachment becomes one TextView that ends in
        // the attachment's link.
        for (Attachment attachment : attachments) {
            concat(items, Collections.singletonList(attachment(attachment)));
        }
        // Line budget: each TextView uses its measured line count and any other view uses one
        // line. With a limit of 3, a 2-line text leaves 1, an image then leaves 0, and the loop
        // stops before the next item.
        int linesLeft = linesLimit;
        for (Object item : items) {
            if (linesLimit > 0 && linesLeft <= 0) {
                break;
            }
            if (item instanceof TextWithFormula) {
                TextView view = textView((TextWithFormula) item);
                if (linesLimit > 0) {
                    // Before layout the width is 0, so the text is measured at the screen width
                    // instead.
                    view.setMaxLines(linesLeft);
                    view.setEllipsize(TextUtils.TruncateAt.END);
                    linesLeft -= TextViewLinesUtil.getTextViewLines(view, getWidth() > 0 ? getWidth() : SizeUtil.screenWidth());
                }
                add(view);
            } else if (item instanceof View) {
                linesLeft--;
                add((View) item);
            }
        }
    }

    /**
     * Text of the text views, one after the other on its own line.
     */
    public String getText() {
        // The texts are joined with '\n'. The selection methods count that one separator per view.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < textViews.size(); i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(textViews.get(i).getText());
        }
        return builder.toString();
    }

    /**
     * Lines of all text views (laid out, or else measured at this view's width).
     */
    public int getLines() {
        int lines = 0;
        for (TextView view : textViews) {
            lines += view.getLayout() != null ? view.getLineCount()
                    : TextViewLinesUtil.getTextViewLines(view, getWidth() > 0 ? getWidth() : SizeUtil.screenWidth());
        }
        return lines;
    }

    /**
     * Start of the selection within getText(), -1 without a selection.
     */
    public int getSelectionStart() {
        // Each earlier view adds its length plus 1 for the separator. For the views "ab" and "cd",
        // a selection starting at 1 in the second view gives 4, which is 'd' in "ab\ncd". Only the
        // first view that has a selection counts.
        int offset = 0;
        for (TextView view : textViews) {
            if (view.hasSelection()) {
                return offset + view.getSelectionStart();
            }
            offset += view.getText().length() + 1;
        }
        return -1;
    }

    public int getSelectionEnd() {
        int offset = 0;
        for (TextView view : textViews) {
            if (view.hasSelection()) {
                return offset + view.getSelectionEnd();
            }
            offset += view.getText().length() + 1;
        }
        return -1;
    }

    private void add(View view) {
        // LinearLayout params already set by image() (an explicit width or height) are kept. Any
        // other view gets full width and wrapped height.
        LayoutParams lp = view.getLayoutParams() instanceof LayoutParams ? (LayoutParams) view.getLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (getChildCount() > 0) {
            // There is a 10 px gap between items, and none above the first.
            lp.topMargin = 10;
        }
        if (view instanceof FImageView && ((FImageView) view).centered) {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        }
        addView(view, lp);
    }

    private TextView textView(TextWithFormula text) {
        AppCompatTextView view = new AppCompatTextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(textColor);
        // Formula spans must be in place before the callback sees the text and before setText
        // shows it.
        drawFormulas(text, view);
        if (onSetTokenResultCallback != null) {
            onSetTokenResultCallback.onText(text);
        }
        view.setText(text);
        // Links and attachment spans only receive taps when a LinkMovementMethod is set.
        if (text.getSpans(0, text.length(), ClickableSpan.class).length > 0) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        view.setTextIsSelectable(textIsSelectable);
        if (actionModeCallback != null) {
            view.setCustomSelectionActionModeCallback(actionModeCallback);
        }
        view.setOnClickListener(v -> {
            if (onViewClickListener != null) {
                onViewClickListener.onViewClick();
            }
        });
        textViews.add(view);
        return view;
    }

    // 公式渲染成图片，覆盖在公式源码上；渲染失败的公式保留源码
    private void drawFormulas(TextWithFormula text, TextView view) {
        // The paint colour is set on AjLatexMath itself, so it affects the next formula drawn
        // anywhere.
        if (AjLatexMath.getPaint() != null) {
            AjLatexMath.getPaint().setColor(textColor);
        }
        // Each formula is drawn on its own. The span is added only after a successful render, so a
        // formula that throws keeps its source visible.
        for (TextWithFormula.Formula formula : text.getFormulas()) {
            try {
                TeXIcon icon = TeXFormula.getPartialTeXFormula(formula.content).new TeXIconBuilder()
                        .setStyle(0)
                        .setFGColor(textColor)
                        .setSize(SizeUtil.px2sp(view.getTextSize()))
                        .build();
                icon.setInsets(new Insets(5, 5, 5, 5));
                // The size is at least 1 px because Bitmap.createBitmap rejects a zero width or
                // height.
                int width = Math.max(1, icon.getIconWidth());
                int height = Math.max(1, icon.getIconHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                icon.paintIcon(new Canvas(bitmap), 0, 0);
                int maxWidth = SizeUtil.screenWidth();
                // Wide formulas are scaled to the screen width and keep their aspect ratio:
                // 2160x100 on a 1080 px screen becomes 1080x50.
                if (bitmap.getWidth() > maxWidth) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxWidth * bitmap.getHeight() / bitmap.getWidth(), false);
                }
                // The image covers start..end, which until sets to the whole formula token, so the
                // source text is hidden while it stays in the text.
                text.setSpan(new CenteredImageSpan(getContext(), bitmap), formula.start, formula.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Tokenizer.TOKEN thisToken() {
        return tokens.get(tokenIndex);
    }

    /**
     * START and END are parallel arrays: the tag at index i is closed by END[i]. The index is also
     * the op that operate switches on, from 0 (centre) to 10 (link).
     */
    private static final Class<?>[] START = {
            Tokenizer.CENTER_START.class, Tokenizer.LEFT_START.class, Tokenizer.RIGHT_START.class,
            Tokenizer.BOLD_START.class, Tokenizer.ITALIC_START.class, Tokenizer.UNDERLINE_START.class,
            Tokenizer.DELETE_START.class, Tokenizer.CURTAIN_START.class, Tokenizer.TITLE_START.class,
            Tokenizer.COLOR_START.class, Tokenizer.URL_START.class
    };

    private static final Class<?>[] END = {
            Tokenizer.CENTER_END.class, Tokenizer.LEFT_END.class, Tokenizer.RIGHT_END.class,
            Tokenizer.BOLD_END.class, Tokenizer.ITALIC_END.class, Tokenizer.UNDERLINE_END.class,
            Tokenizer.DELETE_END.class, Tokenizer.CURTAIN_END.class, Tokenizer.TITLE_END.class,
            Tokenizer.COLOR_END.class, Tokenizer.URL_END.class
    };

    /**
     * Items up to the first token of class cls (the cursor stays on it); null when END comes first
     * and cls is another class, i.e. the tag that asked for cls was not closed.
     */
    private List<Object> until(Class<?> cls) {
        List<Object> list = new ArrayList<>();
        // The loop stops on the wanted class or on END, whichever comes first. Each branch leaves
        // the cursor on the last token it used, and the increment at the bottom steps past it.
        while (!(thisToken() instanceof Tokenizer.END) && !cls.isInstance(thisToken())) {
            Tokenizer.TOKEN token = thisToken();
            int start = indexOf(START, token);
            if (start >= 0) {
                int saved = tokenIndex;
                List<Object> body = null;
                // A start tag already found to be unclosed is not scanned again and falls straight
                // to literal text. This avoids rescanning to END once for each enclosing tag.
                if (!unclosed.contains(saved)) {
                    tokenIndex++;
                    // On success the recursive call leaves the cursor on the matching end tag,
                    // which the increment below skips.
                    body = until(END[start]);
                }
                if (body != null) {
                    concat(list, operate(body, start, token));
                } else {
                    // 未闭合的标签按原文显示
                    unclosed.add(saved);
                    // The cursor goes back to the start tag, so only the tag's text is literal.
                    // For "[b]abc" with no [/b], "[b]" is shown as written and "abc" is parsed
                    // again at this level.
                    tokenIndex = saved;
                    append(list, new TextWithFormula(token.value));
                }
            } else if (token instanceof Tokenizer.FORMULA) {
                Tokenizer.FORMULA formula = (Tokenizer.FORMULA) token;
                TextWithFormula text = new TextWithFormula(formula.value);
                // The formula spans the whole token text, delimiters included. The content offsets
                // mark the source passed to the renderer.
                text.addFormula(0, formula.value.length(), formula.content, formula.contentStart,
                        formula.contentStart + formula.content.length());
                append(list, text);
            } else if (token instanceof Tokenizer.IMAGE) {
                Tokenizer.IMAGE image = (Tokenizer.IMAGE) token;
                append(list, pureText ? new TextWithFormula("[图片]") : image(image.url, image.width, image.height));
            } else if (token instanceof Tokenizer.TABLE) {
                append(list, pureText ? new TextWithFormula("[表格]") : table(token.value.toString()));
            } else if (token instanceof Tokenizer.ATTACHMENT) {
                append(list, attachment(((Tokenizer.ATTACHMENT) token).attachment));
            } else if (token instanceof Tokenizer.CODE_START) {
                // Both code and quote leave the cursor on the closing tag, or on the start tag
                // when it has no match. The increment below then moves past either one.
                append(list, code());
            } else if (token instanceof Tokenizer.QUOTE_START) {
                append(list, quote());
            } else {
                // 文字，以及没有开始标签的结束标签
                append(list, new TextWithFormula(token.value));
            }
            tokenIndex++;
        }
        // A null result tells the caller that its tag has no closing token.
        return cls.isInstance(thisToken()) ? list : null;
    }

    /**
     * Returns the index of the first class that matches, or -1 for any token that is not a start
     * tag.
     */
    private static int indexOf(Class<?>[] classes, Object token) {
        for (int i = 0; i < classes.length; i++) {
            if (classes[i].isInstance(token)) {
                return i;
            }
        }
        return -1;
    }

    // 代码块：到配对的 [/code] 为止的原文；没有配对时只显示 [code] 本身
    private Object code() {
        int saved = tokenIndex;
        StringBuilder code = new StringBuilder();
        // depth counts nested [code] tags so that an inner pair stays as text.
        // "[code]a[code]b[/code]c[/code]" gives "a[code]b[/code]c".
        int depth = 1;
        tokenIndex++;
        while (!(thisToken() instanceof Tokenizer.END)) {
            if (thisToken() instanceof Tokenizer.CODE_START) {
                depth++;
            } else if (thisToken() instanceof Tokenizer.CODE_END && --depth == 0) {
                break;
            }
            code.append(thisToken().value);
            tokenIndex++;
        }
        // No matching close was found before END, so only the start tag's text is returned, and
        // the tokens after it are parsed normally.
        if (depth > 0) {
            tokenIndex = saved;
            return new TextWithFormula(thisToken().value);
        }
        if (pureText) {
            return new TextWithFormula("[代码]");
        }
        // This TextView is not added to textViews.
        TextView view = new TextView(getContext());
        view.setTypeface(Typeface.MONOSPACE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.9f);
        view.setTextColor(textColor);
        view.setBackgroundColor(Color.parseColor("#F5F6F8"));
        view.setPadding(16, 16, 16, 16);
        view.setText(code.toString());
        return view;
    }

    // 引用：到配对的 [/quote] 为止的记号交给 QuoteView；没有配对时只显示 [quote] 本身
    private Object quote() {
        int saved = tokenIndex;
        List<Tokenizer.TOKEN> body = new ArrayList<>();
        int depth = 1;
        tokenIndex++;
        while (!(thisToken() instanceof Tokenizer.END)) {
            if (thisToken() instanceof Tokenizer.QUOTE_START) {
                depth++;
            } else if (thisToken() instanceof Tokenizer.QUOTE_END && --depth == 0) {
                break;
            }
            body.add(thisToken());
            tokenIndex++;
        }
        if (depth > 0) {
            tokenIndex = saved;
            return new TextWithFormula(thisToken().value);
        }
        // The body is ended with an END token placed at the closing tag's position, as every list
        // passed to setToken ends.
        body.add(new Tokenizer.END(thisToken().position));
        QuoteView quoteView = QuoteView.newInstance(this, R.layout.default_quote_view);
        quoteView.setAttachmentList(attachments);
        quoteView.setTokens(body);
        // The same listener is used for taps inside the quote.
        quoteView.setOnButtonClickListener(onViewClickListener);
        return quoteView;
    }

    private Object attachment(Attachment attachment) {
        if (attachment.isImage()) {
            // Image attachments have no explicit size, so they wrap their content.
            return image(attachment.getUrl(), -1, -1);
        }
        TextWithFormula text = new TextWithFormula(attachment.getText());
        // The whole text is clickable. Because the span is clickable, textView sets the link
        // movement method for it.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onViewClickListener != null) {
                    onViewClickListener.onAttClick(attachment);
                }
            }
        }, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    private FImageView image(String url, int width, int height) {
        FImageView view = new FImageView(getContext());
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_START);
        // A positive width or height is used in pixels; anything else wraps the content.
        view.setLayoutParams(new LayoutParams(width > 0 ? width : LayoutParams.WRAP_CONTENT,
                height > 0 ? height : LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(v -> {
            if (onViewClickListener != null) {
                onViewClickListener.onImgClick(view, url);
            }
        });
        if (imageLoader != null) {
            imageLoader.loadImageDrawable(view, url, view::setImageDrawable);
        }
        return view;
    }

    // Markdown 表格：首行可为表头，第二行为对齐行（:--- 左，---: 右，其余居中）
    private View table(String text) {
        List<String> lines = new ArrayList<>(Arrays.asList(text.trim().split("\n")));
        int alignRow = -1;
        for (int i = 0; i < lines.size(); i++) {
            // The first line shaped like "|:---|---:|---|" (pipes at both ends, each cell three or
            // more dashes, optional colons) is the alignment row. It is not shown as a row.
            if (lines.get(i).matches(" *\\|(?: *:?---+:? *\\|)+ *")) {
                alignRow = i;
                break;
            }
        }
        List<String> alignCells = alignRow >= 0 ? cells(lines.get(alignRow)) : new ArrayList<>();
        TableLayout tableLayout = new TableLayout(getContext());
        // The black background shows through the 1 px cell margins as grid lines.
        tableLayout.setBackgroundColor(Color.BLACK);
        for (int i = 0; i < lines.size(); i++) {
            if (i == alignRow) {
                continue;
            }
            TableRow row = new TableRow(getContext());
            List<String> cells = cells(lines.get(i));
            for (int j = 0; j < cells.size(); j++) {
                String align = j < alignCells.size() ? alignCells.get(j) : "";
                FlexibleRichTextView cell = new FlexibleRichTextView(getContext());
                cell.setTextColor(textColor);
                cell.setTextSize(textSize);
                cell.setOnClickListener(onViewClickListener);
                cell.setBackgroundColor(Color.WHITE);
                cell.setPadding(10, 10, 10, 10);
                // ":---" aligns the cell to the start and "---:" to the end. Colons on both sides
                // or on neither, and columns missing from the alignment row, centre the cell.
                cell.setGravity(align.startsWith(":") && !align.endsWith(":") ? Gravity.START
                        : align.endsWith(":") && !align.startsWith(":") ? Gravity.END : Gravity.CENTER_HORIZONTAL);
                // Each cell is a nested FlexibleRichTextView, so tags and formulas work inside
                // cells. The placeholder from cells is turned back into a literal "|".
                cell.setText(cells.get(j).replace("\uf487", "|"));
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                lp.setMargins(1, 1, 1, 1);
                row.addView(cell, lp);
            }
            tableLayout.addView(row);
        }
        // Tables wider than the view scroll sideways.
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.addView(tableLayout);
        return scrollView;
    }

    // 按 | 切分一行，\| 不切分
    private static List<String> cells(String line) {
        List<String> cells = new ArrayList<>();
        // The limit of -1 keeps trailing empty parts. Empty parts outside the outer pipes are
        // dropped, but empty inner cells are kept: "| a | | b |" gives a, "", b.
        String[] parts = line.replace("\\|", "\uf487").split("\\|", -1);
        for (int i = 0; i < parts.length; i++) {
            String cell = parts[i].trim();
            if (!cell.isEmpty() || (i > 0 && i < parts.length - 1)) {
                cells.add(cell);
            }
        }
        return cells;
    }

    /**
     * The tag's span is set over the full length of each text item. Views are skipped, except that
     * the alignment tags also mark images.
     */
    private List<Object> operate(List<Object> list, int op, Tokenizer.TOKEN token) {
        for (Object o : list) {
            if (!(o instanceof TextWithFormula)) {
                continue;
            }
            TextWithFormula text = (TextWithFormula) o;
            Object span;
            switch (op) {
                case 0:
                    span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                    break;
                case 1:
                    span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
                    break;
                case 2:
                    span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
                    break;
                case 3:
                    span = new StyleSpan(Typeface.BOLD);
                    break;
                case 4:
                    span = new StyleSpan(Typeface.ITALIC);
                    break;
                case 5:
                    span = new UnderlineSpan();
                    break;
                case 6:
                    span = new StrikethroughSpan();
                    break;
                case 7:
                    span = new BackgroundColorSpan(Color.DKGRAY);
                    break;
                case 8:
                    span = new RelativeSizeSpan(1.3f);
                    break;
                case 9:
                    try {
                        // A colour that Color.parseColor cannot read gives no span, so the text
                        // keeps its normal colour.
                        span = new ForegroundColorSpan(Color.parseColor(((Tokenizer.COLOR_START) token).color));
                    } catch (IllegalArgumentException e) {
                        span = null;
                    }
                    break;
                default:
                    final String url = ((Tokenizer.URL_START) token).url;
                    span = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            try {
                                // The link opens with ACTION_VIEW. If no app can handle it, the
                                // exception is printed and nothing opens.
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    break;
            }
            if (span != null) {
                text.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // Ops 0 to 2 are the alignments. Only centre sets the image's centered flag; left and
        // right clear it.
        if (op <= 2) {
            for (Object o : list) {
                if (o instanceof FImageView) {
                    ((FImageView) o).centered = op == 0;
                }
            }
        }
        return list;
    }

    private void append(List<Object> list, Object item) {
        concat(list, Collections.singletonList(item));
    }

    // 相邻的文字合成一段，后段公式的位置后移前段的长度
    private void concat(List<Object> list, List<Object> items) {
        if (items.isEmpty()) {
            return;
        }
        if (!list.isEmpty() && list.get(list.size() - 1) instanceof TextWithFormula && items.get(0) instanceof TextWithFormula) {
            TextWithFormula before = (TextWithFormula) list.get(list.size() - 1);
            TextWithFormula after = (TextWithFormula) items.get(0);
            int shift = before.length();
            for (TextWithFormula.Formula formula : after.getFormulas()) {
                formula.start += shift;
                formula.end += shift;
                formula.contentStart += shift;
                formula.contentEnd += shift;
            }
            before.getFormulas().addAll(after.getFormulas());
            before.append(after);
            list.addAll(items.subList(1, items.size()));
        } else {
            list.addAll(items);
        }
    }

    public interface OnSetTokenResultCallback {
        void onText(SpannableStringBuilder ssb);
    }

    public interface OnViewClickListener {
        void onViewClick();

        void onImgClick(ImageView imageView, String url);

        void onAttClick(Attachment attachment);

        void onQuoteButtonClick(View view, boolean collapsed);
    }
}
