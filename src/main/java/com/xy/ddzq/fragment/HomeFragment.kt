/*
 * Shows the stored user's step count, or 0 when no user is stored, once when the view is created
 * and again on every "refreshUser" bus value.
 */
package com.xy.ddzq.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xy.ddzq.R
import com.xy.ddzq.utils.SpUtil
import com.xy.wbbase.util.LiveDataBus

/**
 * Shows the stored user's today steps, afresh on each "refreshUser".
 */
class HomeFragment : Fragment(R.layout.fragment_home) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val show = {
            view.findViewById<TextView>(R.id.home_step_text).text = "今日步数:${SpUtil.get().user?.userTodaySteps ?: 0}"
        }
        show()
        // Observing with viewLifecycleOwner stops the updates once the view is destroyed.
        LiveDataBus.get().with("refreshUser").observe(viewLifecycleOwner) { show() }
    }
}
