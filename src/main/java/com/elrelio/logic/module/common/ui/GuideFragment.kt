/*
 * Shows one page of a paged guide. The page index arrives in the fragment arguments and is read in
 * onCreate. onViewCreated then uses it to pick a background drawable and an indicator drawable
 * from two typed-array resources. On index 3 it also shows a button that launches login and
 * finishes the host activity. Instances should come from newInstance, because without arguments
 * position stays null and the view keeps its layout defaults.
 */
package com.elrelio.logic.module.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.login.launchLogin

import kotlin.jvm.JvmStatic

class GuideFragment : Fragment() {
    /**
     * Null until onCreate finds arguments; while null, no drawables are set and the button keeps
     * its layout visibility.
     */
    private var position: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt("position")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_guide, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        position?.let { position ->
            val resBg = resources.obtainTypedArray(R.array.guide_bg_res)
            // The same index selects from both arrays, so position 2 takes the third background
            // and the third indicator.
            val bgDrawable = resBg.getDrawable(position)
            resBg.recycle()
            requireView().findViewById<ImageView>(R.id.iv_guide_img)
                .setImageDrawable(bgDrawable)
            val resPoint = resources.obtainTypedArray(R.array.guide_point_res)
            val pointDrawable = resPoint.getDrawable(position)
            resPoint.recycle()
            requireView().findViewById<ImageView>(R.id.iv_guide_point)
                .setImageDrawable(pointDrawable)

            requireView().findViewById<TextView>(R.id.tv_taste_now).run {
                // Only the last guide page shows the entry button
                visibility = if (this@GuideFragment.position == 3) {
                    requireView().findViewById<TextView>(R.id.tv_taste_now).click {
                        // The activity reference is nullable here; login starts first, then the
                        // host activity holding the guide finishes.
                        activity.launchLogin(forcePhoneLogin = true)
                        activity?.finish()
                    }
                    View.VISIBLE
                } else View.GONE
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int) =
            GuideFragment().apply {
                // Stores the index under the same key onCreate reads back, and fragment arguments
                // are restored when the fragment is recreated.
                arguments = Bundle().apply {
                    putInt("position", position)
                }
            }
    }
}
