/*
 * Loads the image at url for an image of rich text and hands the drawable to the callback.
 */
package com.bridato.flexiblerichtextview;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IFlexibleRichImageLoader {

    void loadImageDrawable(ImageView view, String url, DrawableCallback callback);

    interface DrawableCallback {
        void onDrawableLoaded(Drawable drawable);
    }
}
