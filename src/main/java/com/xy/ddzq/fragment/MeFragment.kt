package com.xy.ddzq.fragment

import androidx.fragment.app.Fragment

/**
 * The "me" tab: a plain page.
 */
class MeFragment : Fragment()
