/*
 * Shows one invite poster page built from its arguments: a poster image, a QR code and a tip text.
 * initView reads the arguments and, once the poster view is measured, shrinks the poster when the
 * activity's container is nearly square or wider than it is tall. loadData has the presenter bind
 * the images, user name and tip to the views. capturePoster has the presenter draw a bitmap, and
 * provideCapturePoster passes it to InviteFriendActivity for sharing or saving.
 */
package com.elrelio.logic.module.mine.ui

import android.graphics.Bitmap
import android.os.Bundle

import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.InvitePosterPresenter
import com.elrelio.logic.module.mine.constracts.InvitePosterView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.onMeasured
import kotlinx.android.synthetic.main.fragment_invate_poster.view.*

private const val TYPE_PARAM_POSTER = "TYPE_PARAM_POSTER"
private const val TYPE_PARAM_QRCODE = "TYPE_PARAM_QRCODE"
private const val TYPE_PARAM_TIP = "TYPE_PARAM_TIP"

class InvitePosterFragment : BaseMvpFragment<InvitePosterPresenter>(), InvitePosterView {

    private var poster = ""
    private var qrcode = ""
    private var tip = ""

    companion object {
        @JvmStatic
        fun newInstance(poster: String, qrcode: String, tip: String): InvitePosterFragment {
            return InvitePosterFragment().apply {
                val bundle = Bundle()
                bundle.putString(TYPE_PARAM_POSTER, poster)
                bundle.putString(TYPE_PARAM_QRCODE, qrcode)
                bundle.putString(TYPE_PARAM_TIP, tip)
                arguments = bundle
            }
        }
    }

    override fun providePresenter() = InvitePosterPresenter(this)

    override fun initView() {
        arguments?.apply {
            // A missing key yields an empty string.
            poster = getString(TYPE_PARAM_POSTER, "")
            qrcode = getString(TYPE_PARAM_QRCODE, "")
            tip = getString(TYPE_PARAM_TIP, "")
        }
        requireView().iv_invite_poster.onMeasured {
            //宽高比率判断一下
            if (activity is InviteFriendActivity) {
                val arrayData = (requireActivity() as InviteFriendActivity).getViewPageContainerSize()
                val viewPageWidth = arrayData[0]
                val viewPageHeight = arrayData[1]
                val layoutParams = requireView().iv_invite_poster.layoutParams
                // A zero width or height gives a ratio of 0, which skips the resize below.
                val showRatio = if (viewPageWidth > 0 && viewPageHeight > 0) {
                    viewPageHeight.toFloat() / viewPageWidth
                } else {
                    0f
                }
                // Resizes only when height/width is under 1.06. For example, a 1000×1000 container
                // gives ratio 1.0, so the poster becomes 700 high and 700/1.138 ≈ 615 wide.
                if (showRatio > 0 && showRatio < 1.06f) {
                    layoutParams.height = (viewPageHeight * 0.7f).toInt()
                    layoutParams.width = (layoutParams.height / 1.138f).toInt()
                    requireView().iv_invite_poster.requestLayout()
                }
            }
        }
    }

    override fun loadData() {
        presenter?.bindDataToPoster(
            requireView().iv_invite_poster, poster, requireView().iv_invite_qrcode, qrcode, requireView().tv_invite_username, requireView().tv_invite_tip, tip, null
        )
    }

    fun capturePoster() {
        presenter?.let {
            // The user name comes from the presenter, not from the arguments.
            it.drawPoster(requireActivity(), poster, qrcode, it.getUserName() ?: "", tip)
        }
    }

    override fun provideCapturePoster(bitmap: Bitmap?) {
        // When the host is any other activity, the bitmap is dropped.
        if (requireActivity() is InviteFriendActivity) {
            (requireActivity() as InviteFriendActivity).privadeCapturePoster(bitmap)
        }
    }

    override fun useEventBus() = false

    override fun provideViewRes(): Int = R.layout.fragment_invate_poster
}
