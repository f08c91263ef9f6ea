/*
 * Starts StepTzActivity from the host context when step_tz_but on the zq page is tapped.
 */
package com.xy.ddzq.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.xy.ddzq.R
import com.xy.ddzq.activity.hd.StepTzActivity

/**
 * Holds the entry to the step challenge.
 */
class ZqFragment : Fragment(R.layout.fragment_zq) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.step_tz_but).setOnClickListener {
            startActivity(Intent(requireContext(), StepTzActivity::class.java))
        }
    }
}
