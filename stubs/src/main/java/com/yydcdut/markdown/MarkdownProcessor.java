// Stand-in for RxMarkdown (com.yydcdut.markdown): renders markdown as styled text. Blocks: # headers (bold,
// larger), > quotes, - * + list items (bullets), ``` code blocks, | tables (cells spaced, the |---| line
// dropped). Inline: **bold**, *italic*, ~~strike~~, `code`, [text](url) links and ![alt](url) images (their
// alt text). Bare web addresses become links when the configuration allows it. A tapped [text](url) link goes to the
// configuration's OnLinkClickCallback when one is set.
package com.yydcdut.markdown;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import com.yydcdut.markdown.syntax.text.TextFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownProcessor {
    private static final float[] HEADER_SIZES = {1.6f, 1.4f, 1.25f, 1.15f, 1.05f, 1.0f};
    private static final Pattern LINK = Pattern.compile("(!?)\\[([^\\]]*)\\]\\(([^)\\s]*)[^)]*\\)");

    private MarkdownConfiguration configuration;

    public MarkdownProcessor(Context context) {
        this.configuration = new MarkdownConfiguration.Builder(context).build();
    }

    /**
     * The factory is ignored in this stub, and parse always builds plain TextView spans, whereas
     * in RxMarkdown the factory chooses the grammar that parse renders with.
     */
    public void factory(TextFactory factory) {
    }

    public void config(MarkdownConfiguration configuration) {
        this.configuration = configuration;
    }

    public CharSequence parse(CharSequence markdown) {
        if (markdown == null) return null;
        SpannableStringBuilder out = new SpannableStringBuilder();
        String[] lines = markdown.toString().split("\n", -1);
        boolean inCode = false;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.trim().startsWith("```")) {
                inCode = !inCode;
                continue;
            }
            int start = out.length();
            if (inCode) {
                out.append(line);
                codeSpans(out, start, out.length());
            } else {
                block(out, line);
            }
            if (i < lines.length - 1) out.append('\n');
        }
        if (configuration.autoLinkEnable) {
            URLSpan[] before = out.getSpans(0, out.length(), URLSpan.class);
            if (before.length == 0) Linkify.addLinks(out, Linkify.WEB_URLS);
        }
        return out;
    }

    private void block(SpannableStringBuilder out, String line) {
        String trimmed = line.trim();
        int start = out.length();
        int level = 0;
        while (level < trimmed.length() && level < 6 && trimmed.charAt(level) == '#') level++;
        if (level > 0 && level < trimmed.length() && trimmed.charAt(level) == ' ') {
            inline(out, trimmed.substring(level + 1).trim());
            out.setSpan(new StyleSpan(Typeface.BOLD), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            out.setSpan(new RelativeSizeSpan(HEADER_SIZES[level - 1]), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (trimmed.startsWith(">")) {
            inline(out, trimmed.substring(1).trim());
            out.setSpan(new QuoteSpan(), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (trimmed.length() > 1 && "-*+".indexOf(trimmed.charAt(0)) >= 0 && trimmed.charAt(1) == ' ') {
            inline(out, trimmed.substring(2).trim());
            out.setSpan(new BulletSpan(), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (trimmed.startsWith("|")) {
            if (trimmed.replaceAll("[|:\\-\\s]", "").isEmpty()) {
                return;
            }
            String[] cells = trimmed.substring(1, trimmed.endsWith("|") ? trimmed.length() - 1 : trimmed.length()).split("\\|");
            for (int c = 0; c < cells.length; c++) {
                if (c > 0) out.append("    ");
                inline(out, cells[c].trim());
            }
        } else if (trimmed.matches("(-{3,}|\\*{3,}|_{3,})")) {
            out.append("————————");
        } else {
            inline(out, line);
        }
    }

    /** Appends text with its inline marks turned into spans. */
    private void inline(SpannableStringBuilder out, String text) {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '`') {
                int end = text.indexOf('`', i + 1);
                if (end > i) {
                    int start = out.length();
                    out.append(text, i + 1, end);
                    codeSpans(out, start, out.length());
                    i = end + 1;
                    continue;
                }
            }
            if (c == '[' || (c == '!' && i + 1 < text.length() && text.charAt(i + 1) == '[')) {
                Matcher m = LINK.matcher(text);
                if (m.find(i) && m.start() == i) {
                    int start = out.length();
                    inline(out, m.group(2));
                    if (m.group(1).isEmpty()) {
                        out.setSpan(new LinkSpan(m.group(3)), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    i = m.end();
                    continue;
                }
            }
            if (text.startsWith("**", i) || text.startsWith("__", i)) {
                int end = text.indexOf(text.substring(i, i + 2), i + 2);
                if (end > i + 2) {
                    int start = out.length();
                    inline(out, text.substring(i + 2, end));
                    out.setSpan(new StyleSpan(Typeface.BOLD), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i = end + 2;
                    continue;
                }
            }
            if (text.startsWith("~~", i)) {
                int end = text.indexOf("~~", i + 2);
                if (end > i + 2) {
                    int start = out.length();
                    inline(out, text.substring(i + 2, end));
                    out.setSpan(new StrikethroughSpan(), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i = end + 2;
                    continue;
                }
            }
            if ((c == '*' || c == '_') && i + 1 < text.length() && text.charAt(i + 1) != ' ') {
                int end = text.indexOf(c, i + 1);
                if (end > i + 1) {
                    int start = out.length();
                    inline(out, text.substring(i + 1, end));
                    out.setSpan(new StyleSpan(Typeface.ITALIC), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
    }

    private void codeSpans(SpannableStringBuilder out, int start, int end) {
        if (end <= start) return;
        out.setSpan(new TypefaceSpan("monospace"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new BackgroundColorSpan(configuration.theme.getBackgroundColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new ForegroundColorSpan(configuration.theme.getStringColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** A link in the configured colour, underlined when the configuration says so. */
    private final class LinkSpan extends URLSpan {
        LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            if (configuration.onLinkClickCallback != null) configuration.onLinkClickCallback.onLinkClicked(widget, getURL());
            else super.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(configuration.linkFontColor);
            ds.setUnderlineText(configuration.showLinkUnderline);
        }
    }
}
