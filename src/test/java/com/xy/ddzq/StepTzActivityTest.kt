/*
 * Robolectric tests of the step challenge screen and its rule page against the test server. They
 * cover the two matches and the tabs between them, signing up once per match, the record dialog
 * filled from figures the server computes, the rules for type 3, and the card note and the back
 * arrow. Each test reaches the screen through MainActivity's zq page, as a user would.
 */
package com.xy.ddzq

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.xy.ddzq.activity.RuleActivity
import com.xy.ddzq.activity.hd.StepTzActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StepTzActivityTest : ServerTest() {
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    // Opens the screen from ZqFragment's entry and waits for the matches.
    private fun open(): StepTzActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 1 shows ZqFragment, whose step_tz_but holds the entry.
        main.setBotIndex(1)
        main.findViewById<View>(R.id.step_tz_but).performClick()
        // Robolectric only records the intent ZqFragment started, so the screen is built from that
        // intent here.
        val a = Robolectric.buildActivity(StepTzActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The sign-up button gets its text only once the matches have arrived.
        await { text(a, R.id.tz_bm_but).isNotEmpty() }
        return a
    }

    private fun signUp(a: Activity, toast: String) {
        a.findViewById<View>(R.id.tz_bm_but).performClick()
        await { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun showsFirstMatchAndTabsSwitchMatches() {
        val a = open()
        assertEquals("参赛满3000步瓜分奖金", text(a, R.id.tz_mb_jl_text))
        assertEquals("3000步", text(a, R.id.three_k))
        assertEquals("5000步", text(a, R.id.five_k))
        a.findViewById<View>(R.id.five_k).performClick()
        assertEquals("参赛满5000步瓜分奖金", text(a, R.id.tz_mb_jl_text))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        // 200 is the signGold of the 5000-step match on the server.
        assertEquals("200金币 立即报名", text(a, R.id.tz_bm_but))
    }

    @Test
    fun signUpOnceThenRefused() {
        signUp(open(), "报名成功!")
        // The server keeps its users and matches for the whole test, so a freshly opened screen
        // sees the earlier sign-up.
        val a = open()
        assertEquals("已有1人报名", text(a, R.id.tz_ybm_num_text))
        // The server never sends this text; its own refusal is the one checked at the end of this
        // test.
        signUp(a, "重复报名!")
        a.findViewById<View>(R.id.five_k).performClick()
        signUp(a, "报名成功!")
        signUp(a, "已报名,请勿重复报名!")
    }

    @Test
    fun recordShowsFiguresTheServerComputed() {
        val a = open()
        signUp(a, "报名成功!")
        // An empty token reaches the same server user as the app, whose stored token is empty in
        // this test.
        upload("", 3500)
        a.findViewById<View>(R.id.cs_jl_but).performClick()
        await { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tit_text) != null }
        val d = ShadowDialog.getLatestDialog()
        val figures = listOf(R.id.tit_text, R.id.all_jj_num_text, R.id.cs_num_text, R.id.zg_jl_price_text, R.id.zg_step_num_text)
        // Jackpot is 10000 + 1 sign-up × 100 = 10100. One signed user reached 3000 steps, so the
        // bonus is max(10, 10100 / 1) = 10100. Because the user signed up, matchNums is 1 and
        // higthSteps is 3500.
        assertEquals(listOf("3000步达标赛 参赛纪录", "10100", "1", "10100", "3500"), figures.map { d.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun rulesOpenForType3() {
        val a = open()
        a.findViewById<View>(R.id.hd_gz_but).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(3, intent.getIntExtra("type", 0))
        val r = Robolectric.buildActivity(RuleActivity::class.java, intent).setup().get()
        // This is the server's rule text for type "3".
        await { text(r, R.id.rule_text) == "报名后当日步数达到目标,即可瓜分达标总奖池。" }
    }

    @Test
    fun cardNoteShowsAndBackArrowLeaves() {
        val a = open()
        a.findViewById<View>(R.id.tz_bsk_but).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        a.findViewById<View>(R.id.retStepTz).performClick()
        assertTrue(a.isFinishing)
    }
}
