/*
 * Shows the image file whose path `create` puts in the arguments inside a PhotoCropView and
 * returns the cropped region on request. `onViewCreated` decodes the file and passes it to
 * `setBitmap`, which fires the callback stored by `onBitmapLoaded`, so that callback must be set
 * before the view is created. `updatePadding` and `createCropBitmap` act only once the view
 * exists; before that they do nothing or return null.
 */
package com.elrelio.logic.photosearch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class PhotoSearchCropFragment : Fragment() {

    private var photoCropView: PhotoCropView? = null
    private var onBitmapLoaded: (() -> Unit)? = null

    companion object {

        private const val ARGS_IMAGE_PATH = "image_path"

        fun create(path: String): PhotoSearchCropFragment {
            val fragment = PhotoSearchCropFragment()
            val args = Bundle()
            args.putString(ARGS_IMAGE_PATH, path)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.photosearch_fragment_photo_search_crop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        photoCropView = view.findViewById(R.id.photo_crop_view)
        // Any exception, including a missing path argument, is caught and ignored, so the bitmap
        // and callback may never be set. A file that fails to decode gives null, which still
        // reaches `setBitmap` and fires the callback. The bitmap is assigned under CENTER_CROP,
        // then resetCorp runs under CENTER_FIT.
        try {
            photoCropView?.setScaleType(PhotoCropView.ScaleType.CENTER_CROP)
            setBitmap(
                BitmapFactory.decodeFile(requireArguments().getString(ARGS_IMAGE_PATH)!!)
            )
            photoCropView?.setScaleType(PhotoCropView.ScaleType.CENTER_FIT)
            photoCropView?.resetCorp()
        } catch (e: Exception) {

        }
    }

    private fun setBitmap(bitmap: Bitmap?) {
        photoCropView?.setBitmap(bitmap)
        onBitmapLoaded?.invoke()
    }

    /**
     * Only one callback is kept, so a later call replaces an earlier one.
     */
    fun onBitmapLoaded(callback: () -> Unit) {
        onBitmapLoaded = callback
    }

    fun updatePadding(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        photoCropView?.run {
            setPadding(
                left,
                top,
                right,
                bottom
            )
        }
    }

    /**
     * Null until onViewCreated has found the crop view.
     */
    fun createCropBitmap(): Bitmap? {
        return photoCropView?.cropBitmap()
    }
}
