/*
 * A file attached to rich text: an image (shown as an image) or another file (shown as its text;
 * tapping it reports the attachment to OnViewClickListener.onAttClick).
 */
package com.bridato.flexiblerichtextview;

public class Attachment {

    private final String url;
    private final String text;
    private final boolean image;

    public Attachment(String url, String text, boolean image) {
        this.url = url;
        this.text = text;
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public boolean isImage() {
        return image;
    }
}
