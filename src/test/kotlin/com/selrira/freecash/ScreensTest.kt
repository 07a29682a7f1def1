/*
 * Checks the scratch and redeem screens, reusing the launch, open and click helpers from
 * HomepageTest. scratchRows feeds synthetic touch sequences to the scratch view, so a test
 * controls how much of it is cleared.
 */
package com.selrira.freecash

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Drags a finger across the scratch layer along each of the given rows of its ten. */
fun Scratch.scratchRows(rows: IntRange) {
    val card = findViewById<View>(R.id.scratch_card)
    assertTrue(card.width > 0)
    for (row in rows) {
        // Aims at the middle of the row: row 4 of a 200-pixel card gives y = 200 * 4.5 / 10 = 90.
        val y = card.height * (row + 0.5f) / 10
        val time = SystemClock.uptimeMillis()
        // A down at the left edge, one move to the last pixel and an up sweep the whole row; all
        // three events share one timestamp.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to card.width - 1f, MotionEvent.ACTION_UP to card.width - 1f)) {
            card.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @After
    fun close() = closeStarted()

    @Test
    fun scratchCardRevealsAtHalfAndPaysAfterTheVideo() {
        prefs().edit().putString("amount", "10").commit()
        val home = launch().get()
        home.click(R.id.scratch_card)
        val scratch = open(home, Scratch::class.java).get()
        assertEquals("10", scratch.text(R.id.main_amount_text))
        val prize = scratch.text(R.id.card_amount_text).removeSuffix(" Rupees").toDouble()
        assertTrue(prize >= 3.0 && prize < 5.0)
        val claim = scratch.findViewById<View>(R.id.scratch_card_claim_btn)
        assertEquals("Claim Reward", scratch.text(R.id.scratch_card_claim_btn))
        // Four rows clear 40 of the 100 cells, short of the half the claim button waits for; the
        // fifth row reaches 50.
        scratch.scratchRows(0..3)
        assertEquals(View.GONE, claim.visibility)
        scratch.scratchRows(4..4)
        assertEquals(View.VISIBLE, claim.visibility)
        claim.performClick()
        val stored = prefs().getString("amount", null)!!
        assertEquals(stored, scratch.text(R.id.main_amount_text))
        // The 0.011 tolerance lets the stored sum differ from 10 + prize by about a cent of
        // rounding.
        assertEquals(10 + prize, stored.toDouble(), 0.011)
        assertEquals(View.GONE, claim.visibility)
        scratch.clickLabel("Back")
        assertTrue(scratch.isFinishing)
    }

    @Test
    fun redeemShowsTheBalanceAndRefuses() {
        prefs().edit().putString("amount", "42.5").commit()
        val home = launch().get()
        home.click(R.id.redeem)
        val redeem = open(home, Redeem::class.java).get()
        assertEquals("42.5", redeem.text(R.id.main_amount_text))
        redeem.clickLabel("Redeem")
        // Redeem refuses with this toast even at a balance of 42.5.
        assertEquals("Insufficient Paytm balance", toast())
        redeem.clickLabel("Back")
        assertTrue(redeem.isFinishing)
    }
}
