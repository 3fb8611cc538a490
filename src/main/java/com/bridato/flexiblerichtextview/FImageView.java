/*
 * An image of rich text; centered marks an image inside a centre block.
 */
package com.bridato.flexiblerichtextview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class FImageView extends AppCompatImageView {

    public boolean centered = false;

    public FImageView(Context context) {
        super(context);
    }
}
