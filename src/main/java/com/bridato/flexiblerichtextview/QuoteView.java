/*
 * A quoted block of rich text: the layout given to newInstance (root QuoteView) holds the quote's
 * tokens rendered by a FlexibleRichTextView in the text colour and size of the rich text it is in.
 */
package com.bridato.flexiblerichtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import com.bridato.flexiblerichtextview.marktext.MarkView;

import java.util.ArrayList;
import java.util.List;

public class QuoteView extends LinearLayout {

    /**
     * Parent given to newInstance; setTokens copies text colour and size from it only when it is a
     * FlexibleRichTextView or MarkView, otherwise (or when it is null) the inner view keeps its
     * own defaults.
     */
    private ViewGroup host;
    private List<Attachment> attachmentList = new ArrayList<>();
    private FlexibleRichTextView content;
    private FlexibleRichTextView.OnViewClickListener listener;

    public QuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static QuoteView newInstance(ViewGroup parent, @LayoutRes int layoutId) {
        // attachToRoot is false, so the caller must add the view to parent itself; the cast throws
        // ClassCastException unless the layout's root element is a QuoteView.
        QuoteView view = (QuoteView) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        view.host = parent;
        return view;
    }

    public void setAttachmentList(List<Attachment> attachments) {
        // Null becomes an empty list, so setTokens can always copy it.
        attachmentList = attachments == null ? new ArrayList<>() : attachments;
    }

    public void setTokens(List<Tokenizer.TOKEN> tokens) {
        // Replaces the previous inner view instead of stacking a second one; set the attachments
        // before this call, since they are read here.
        if (content != null) {
            removeView(content);
        }
        content = new FlexibleRichTextView(getContext());
        if (host instanceof FlexibleRichTextView) {
            content.setTextColor(((FlexibleRichTextView) host).getTextColor());
            content.setTextSize(((FlexibleRichTextView) host).getTextSize());
        } else if (host instanceof MarkView) {
            content.setTextColor(((MarkView) host).getTextColor());
            content.setTextSize(((MarkView) host).getTextSize());
        }
        content.setOnClickListener(listener);
        // A new list with the same attachments, so the inner view never holds attachmentList
        // itself.
        content.setToken(tokens, new ArrayList<>(attachmentList));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnButtonClickListener(FlexibleRichTextView.OnViewClickListener listener) {
        this.listener = listener;
        // Also kept for later setTokens calls, so the two setters work in either order.
        if (content != null) {
            content.setOnClickListener(listener);
        }
    }
}
