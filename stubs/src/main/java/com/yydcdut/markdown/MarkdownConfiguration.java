// Stand-in for RxMarkdown (com.yydcdut.markdown): how markdown is rendered: code colours, link colour and
// underline, whether bare web addresses become links, and the size images take.
package com.yydcdut.markdown;

import android.content.Context;
import android.graphics.Color;

import com.yydcdut.markdown.callback.OnLinkClickCallback;
import com.yydcdut.markdown.theme.ThemeDefault;

public class MarkdownConfiguration {
    final ThemeDefault theme;
    final int linkFontColor;
    final boolean showLinkUnderline;
    final boolean autoLinkEnable;
    final int defaultImageWidth;
    final int defaultImageHeight;
    final OnLinkClickCallback onLinkClickCallback;

    private MarkdownConfiguration(Builder b) {
        theme = b.theme;
        linkFontColor = b.linkFontColor;
        showLinkUnderline = b.showLinkUnderline;
        autoLinkEnable = b.autoLinkEnable;
        defaultImageWidth = b.defaultImageWidth;
        defaultImageHeight = b.defaultImageHeight;
        onLinkClickCallback = b.onLinkClickCallback;
    }

    public static class Builder {
        private ThemeDefault theme = new ThemeDefault();
        private int linkFontColor = Color.BLUE;
        private boolean showLinkUnderline = true;
        private boolean autoLinkEnable = true;
        private int defaultImageWidth = 0;
        private int defaultImageHeight = 0;
        private OnLinkClickCallback onLinkClickCallback;

        /**
         * The context is ignored in this stub, unlike RxMarkdown, whose builder keeps it for the
         * built configuration.
         */
        public Builder(Context context) {
        }

        public Builder setTheme(ThemeDefault theme) {
            this.theme = theme;
            return this;
        }

        public Builder setLinkFontColor(int color) {
            this.linkFontColor = color;
            return this;
        }

        public Builder showLinkUnderline(boolean show) {
            this.showLinkUnderline = show;
            return this;
        }

        public Builder setAutoLinkEnable(boolean enable) {
            this.autoLinkEnable = enable;
            return this;
        }

        public Builder setDefaultImageSize(int width, int height) {
            this.defaultImageWidth = width;
            this.defaultImageHeight = height;
            return this;
        }

        /** A tapped link goes to the callback instead of opening its URL. */
        public Builder setOnLinkClickCallback(OnLinkClickCallback callback) {
            this.onLinkClickCallback = callback;
            return this;
        }

        public MarkdownConfiguration build() {
            return new MarkdownConfiguration(this);
        }
    }
}
