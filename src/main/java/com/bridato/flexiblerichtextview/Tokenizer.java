/*
 * Splits rich text into tokens: formulas ($$..$$, \[..\], $..$, \(..\)), images (![alt](url) and
 * [img]url[/img] / [img=w,h]url[/img]), Markdown tables, the tag pairs [b] [i] [u] [s]/[del]
 * [curtain] [title] [center] [left] [right] [color=..] [url=..] [quote] [code] (alignment also as
 * "<::: hljs-left" .. ":::l>"), and plain text between them. The list always ends with END.
 */
package com.bridato.flexiblerichtextview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tokenizer {

    /**
     * Tokens are told apart by subclass; each START and END is a separate token, and the tokenizer
     * does not check that they pair up or nest.
     */
    public static class TOKEN {
        /**
         * Index in the input where the matched text starts; value is that text itself, delimiters
         * and tag brackets included.
         */
        public int position;
        public CharSequence value;

        TOKEN(int position, CharSequence value) {
            this.position = position;
            this.value = value;
        }
    }

    public static class END extends TOKEN {
        public END(int position) {
            super(position, "");
        }
    }

    /**
     * Text between two matches, or before the first or after the last; made only for a non-empty
     * gap, so never empty.
     */
    public static class PLAIN extends TOKEN {
        PLAIN(int position, CharSequence value) {
            super(position, value);
        }
    }

    public static class ICON extends TOKEN {
        public int iconId;

        ICON(int position, CharSequence value, int iconId) {
            super(position, value);
            this.iconId = iconId;
        }
    }

    /**
     * value keeps the delimiters; the content of $$..$$, \[..\], \(..\) and $..$ may span lines,
     * but $..$ content cannot contain a dollar sign.
     */
    public static class FORMULA extends TOKEN {
        // LaTeX without delimiters, found at contentStart within value
        public String content;
        /**
         * Offset of content within value, not within the input: add position to get the input
         * index.
         */
        public int contentStart;

        FORMULA(int position, CharSequence value, String content, int contentStart) {
            super(position, value);
            this.content = content;
            this.contentStart = contentStart;
        }
    }

    /**
     * url is the Markdown target (no spaces or closing parenthesis) or the trimmed text between
     * the [img] tags; only [img=w,h] sets width and height, the other forms leave -1.
     */
    public static class IMAGE extends TOKEN {
        public String url;
        // -1: not given
        public int width;
        public int height;

        IMAGE(int position, CharSequence value, String url, int width, int height) {
            super(position, value);
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Matches an optional header row, a separator row of --- cells with optional colons, then one
     * or more body rows, each line starting and ending with '|' after optional spaces.
     */
    public static class TABLE extends TOKEN {
        TABLE(int position, CharSequence value) {
            super(position, value);
        }
    }

    public static class ATTACHMENT extends TOKEN {
        public Attachment attachment;

        ATTACHMENT(int position, CharSequence value, Attachment attachment) {
            super(position, value);
            this.attachment = attachment;
        }
    }

    public static class CODE_START extends TOKEN {
        CODE_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class CODE_END extends TOKEN {
        CODE_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class QUOTE_START extends TOKEN {
        QUOTE_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class QUOTE_END extends TOKEN {
        QUOTE_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class CENTER_START extends TOKEN {
        CENTER_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class CENTER_END extends TOKEN {
        CENTER_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class LEFT_START extends TOKEN {
        LEFT_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class LEFT_END extends TOKEN {
        LEFT_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class RIGHT_START extends TOKEN {
        RIGHT_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class RIGHT_END extends TOKEN {
        RIGHT_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class BOLD_START extends TOKEN {
        BOLD_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class BOLD_END extends TOKEN {
        BOLD_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class ITALIC_START extends TOKEN {
        ITALIC_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class ITALIC_END extends TOKEN {
        ITALIC_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class UNDERLINE_START extends TOKEN {
        UNDERLINE_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class UNDERLINE_END extends TOKEN {
        UNDERLINE_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class DELETE_START extends TOKEN {
        DELETE_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class DELETE_END extends TOKEN {
        DELETE_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class CURTAIN_START extends TOKEN {
        CURTAIN_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class CURTAIN_END extends TOKEN {
        CURTAIN_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class TITLE_START extends TOKEN {
        TITLE_START(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class TITLE_END extends TOKEN {
        TITLE_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class COLOR_START extends TOKEN {
        /**
         * Text after "color=" up to the first ']', trimmed and not checked here: "[color= red ]"
         * gives "red".
         */
        public String color;

        COLOR_START(int p, CharSequence v, String color) {
            super(p, v);
            this.color = color;
        }
    }

    public static class COLOR_END extends TOKEN {
        COLOR_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    public static class URL_START extends TOKEN {
        /**
         * Taken like color: everything up to the first ']', trimmed.
         */
        public String url;

        URL_START(int p, CharSequence v, String url) {
            super(p, v);
            this.url = url;
        }
    }

    public static class URL_END extends TOKEN {
        URL_END(int p, CharSequence v) {
            super(p, v);
        }
    }

    /**
     * Gets the match start and the matcher holding the match, for rules that read capture groups.
     */
    private interface Maker {
        TOKEN make(int position, Matcher m);
    }

    /**
     * For tags without groups: gets only the matched text, so a two-argument constructor such as
     * CODE_START::new fits.
     */
    private interface TagMaker {
        TOKEN make(int position, CharSequence value);
    }

    /**
     * The pattern is compiled once, when RULES is built at class load.
     */
    private static final class Rule {
        final Pattern pattern;
        final Maker maker;

        Rule(String regex, Maker maker) {
            this.pattern = Pattern.compile(regex);
            this.maker = maker;
        }
    }

    private static Rule tag(String regex, TagMaker maker) {
        // Adapts a TagMaker by passing the whole match as the token's value.
        return new Rule(regex, (p, m) -> maker.make(p, m.group()));
    }

    private static int size(String s) {
        // A missing optional group, as in plain [img]url[/img], gives -1; digits beyond int range
        // make parseInt throw NumberFormatException.
        return s == null ? -1 : Integer.parseInt(s);
    }

    private static TOKEN formula(int p, Matcher m) {
        // contentStart is relative to the match: "$$x^2$$" found at 10 has group 1 at 12, giving
        // content "x^2" and contentStart 2.
        return new FORMULA(p, m.group(), m.group(1), m.start(1) - m.start());
    }

    // 顺序即优先级：同一位置先列出的规则先匹配
    private static final Rule[] RULES = {
            new Rule("(?m)^(?: *\\|.+\\| *\\n)?(?: *\\|(?: *:?---+:? *\\|)+ *\\n)(?: *\\|.+\\| *(?:\\n|$))+", (p, m) -> new TABLE(p, m.group())),
            new Rule("\\$\\$([\\s\\S]+?)\\$\\$", Tokenizer::formula),
            new Rule("\\\\\\[([\\s\\S]+?)\\\\\\]", Tokenizer::formula),
            new Rule("\\$([^$]+?)\\$", Tokenizer::formula),
            new Rule("\\\\\\(([\\s\\S]+?)\\\\\\)", Tokenizer::formula),
            new Rule("!\\[[^\\]]*\\]\\(([^)\\s]+)\\)", (p, m) -> new IMAGE(p, m.group(), m.group(1), -1, -1)),
            new Rule("\\[img(?:=(\\d+),(\\d+))?\\]([\\s\\S]*?)\\[/img\\]",
                    (p, m) -> new IMAGE(p, m.group(), m.group(3).trim(), size(m.group(1)), size(m.group(2)))),
            tag("\\[code\\]", CODE_START::new),
            tag("\\[/code\\]", CODE_END::new),
            tag("\\[quote\\]", QUOTE_START::new),
            tag("\\[/quote\\]", QUOTE_END::new),
            tag("\\[center\\]|<::: hljs-center", CENTER_START::new),
            tag("\\[/center\\]|:::c>", CENTER_END::new),
            tag("\\[left\\]|<::: hljs-left", LEFT_START::new),
            tag("\\[/left\\]|:::l>", LEFT_END::new),
            tag("\\[right\\]|<::: hljs-right", RIGHT_START::new),
            tag("\\[/right\\]|:::r>", RIGHT_END::new),
            tag("\\[b\\]", BOLD_START::new),
            tag("\\[/b\\]", BOLD_END::new),
            tag("\\[i\\]", ITALIC_START::new),
            tag("\\[/i\\]", ITALIC_END::new),
            tag("\\[u\\]", UNDERLINE_START::new),
            tag("\\[/u\\]", UNDERLINE_END::new),
            tag("\\[(?:s|del)\\]", DELETE_START::new),
            tag("\\[/(?:s|del)\\]", DELETE_END::new),
            tag("\\[curtain\\]", CURTAIN_START::new),
            tag("\\[/curtain\\]", CURTAIN_END::new),
            tag("\\[title\\]", TITLE_START::new),
            tag("\\[/title\\]", TITLE_END::new),
            new Rule("\\[color=([^\\]]+)\\]", (p, m) -> new COLOR_START(p, m.group(), m.group(1).trim())),
            tag("\\[/color\\]", COLOR_END::new),
            new Rule("\\[url=([^\\]]+)\\]", (p, m) -> new URL_START(p, m.group(), m.group(1).trim())),
            tag("\\[/url\\]", URL_END::new),
    };

    /**
     * Scans left to right: every rule searches from pos, the earliest start wins, text before it
     * becomes PLAIN, and scanning resumes after the match. At an equal start the rule listed first
     * keeps the win, since only a strictly smaller start replaces best, so a longer match from a
     * later rule loses. "a[b]$x$" gives PLAIN(0,"a"), BOLD_START(1,"[b]"), FORMULA(4,"$x$","x",1),
     * END(7).
     */
    public static List<TOKEN> tokenizer(CharSequence text, List<Attachment> attachments) {
        List<TOKEN> tokens = new ArrayList<>();
        String s = text == null ? "" : text.toString();
        // One matcher per rule over the same string, reused in every round; find(pos) resets it
        // and searches from pos.
        Matcher[] matchers = new Matcher[RULES.length];
        for (int i = 0; i < RULES.length; i++) {
            matchers[i] = RULES[i].pattern.matcher(s);
        }
        int pos = 0;
        while (pos < s.length()) {
            int best = -1;
            int bestStart = Integer.MAX_VALUE;
            for (int i = 0; i < matchers.length; i++) {
                // Zero-length matches are never chosen, so each round moves pos forward.
                if (matchers[i].find(pos) && matchers[i].start() < bestStart && matchers[i].end() > matchers[i].start()) {
                    best = i;
                    bestStart = matchers[i].start();
                }
            }
            if (best < 0) {
                // No rule matches anywhere ahead; the rest becomes one PLAIN below.
                break;
            }
            if (bestStart > pos) {
                tokens.add(new PLAIN(pos, s.substring(pos, bestStart)));
            }
            Matcher m = matchers[best];
            // Leaves m on the match at bestStart, which the maker reads through group() and
            // start().
            m.find(bestStart);
            tokens.add(RULES[best].maker.make(bestStart, m));
            // Jumps past the whole match, so text inside a formula, image or table is never
            // tokenized again; tags inside them stay literal text of that token.
            pos = m.end();
        }
        if (pos < s.length()) {
            // Text after the last match, or the whole input when nothing matched.
            tokens.add(new PLAIN(pos, s.substring(pos)));
        }
        // Added unconditionally: null or empty text gives just END(0).
        tokens.add(new END(s.length()));
        return tokens;
    }
}
