/*
 * Drives the app's screens under Robolectric to check the homepage balance, the daily bonus and
 * the rewarded video against stored preferences. Each activity starts from a real intent: either
 * the manifest's launcher intent or the one the previous screen started. The helpers run it
 * through setup and drain the main looper so posted work finishes. Every controller goes into the
 * shared started list, which the @After hook tears down so no activity outlives its test. The
 * balance is read back both from the on-screen text and from the "amount" string in the
 * package-named preferences.
 */
package com.selrira.freecash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.unity3d.ads.UnityAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.text.DateFormat
import java.util.Calendar

/** Activities a test started; each test destroys those it left open. */
val started = mutableListOf<ActivityController<*>>()

/**
 * Destroys in reverse start order, skipping activities a test already destroyed itself, then
 * empties the list for the next test.
 */
fun closeStarted() {
    started.reversed().filter { !it.get().isDestroyed }.forEach { it.destroy() }
    started.clear()
}

/**
 * Opens the preference file named after the package, which these assertions treat as the store for
 * amount, dailylogin and oldDate.
 */
fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("com.selrira.freecash", Context.MODE_PRIVATE)

/**
 * Runs every task queued on the main looper, such as the ad stub's posted load, so its effects
 * show before asserting.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * setup() takes the activity through create, start, resume and visible; the controller is then
 * recorded for closeStarted and the looper drained.
 */
fun <T : Activity> build(type: Class<T>, intent: Intent): ActivityController<T> =
    Robolectric.buildActivity(type, intent).setup().also { started.add(it); idle() }

/** Starts the manifest's launcher activity, as the launcher does. */
fun launch(): ActivityController<Homepage> {
    val app = RuntimeEnvironment.getApplication()
    // The !! and the class check fail the test if the manifest declares no launcher or a different
    // one.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    assertEquals(Homepage::class.java.name, intent.component!!.className)
    return build(Homepage::class.java, intent)
}

/** Opens the screen that [from] started last. */
fun <T : Activity> open(from: Activity, type: Class<T>): ActivityController<T> {
    // Each call consumes one intent recorded on from's shadow, so every open must pair with the
    // click that started it.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return build(type, intent)
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Clicks the control that shows [label], a control that the code finds by no id. */
fun Activity.clickLabel(label: String) {
    val found = ArrayList<View>()
    // findViewsWithText matches any view whose text contains the label, ignoring case, and
    // single() fails unless exactly one does.
    window.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
    found.single().performClick()
}

/**
 * Text of the latest toast shown, or null if none was.
 */
fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

@RunWith(RobolectricTestRunner::class)
class HomepageTest {

    @After
    fun close() = closeStarted()

    @Test
    fun startShowsTheStoredBalanceAndWiresTheCards() {
        // With empty preferences the balance shows 0; the second launch picks up the value written
        // in between.
        assertEquals("0", launch().get().text(R.id.main_amount_text))
        prefs().edit().putString("amount", "12.5").commit()
        val home = launch().get()
        assertEquals("12.5", home.text(R.id.main_amount_text))
        home.click(R.id.scratch_card)
        assertEquals("12.5", open(home, Scratch::class.java).get().text(R.id.main_amount_text))
        home.click(R.id.redeem)
        assertEquals("12.5", open(home, Redeem::class.java).get().text(R.id.main_amount_text))
        home.click(R.id.information)
        open(home, Information::class.java)
    }

    @Test
    fun dailyBonusPaysOnceADay() {
        val home = launch().get()
        home.click(R.id.daily_login)
        // From a zero balance one claim pays 7, shown and stored as "7.0".
        assertEquals("7.0", home.text(R.id.main_amount_text))
        assertEquals("7.0", prefs().getString("amount", null))
        // A second claim on the same day only toasts and leaves the stored amount unchanged.
        home.click(R.id.daily_login)
        assertEquals("Already Claimed", toast())
        assertEquals("7.0", prefs().getString("amount", null))
    }

    @Test
    fun dailyBonusTiersFollowTheRoundedBalance() {
        // Each pair maps a starting balance to the one expected after one claim: 150 gains 5, 300
        // gains 4 and 950.456 becomes 950.55, while 1500 and -3 stay as they are.
        val tiers = listOf("99.6" to "106.6", "100" to "107.0", "150" to "155.0", "200" to "205.0",
            "300" to "304.0", "600" to "603.0", "800" to "802.0", "950.456" to "950.55", "1500" to "1500", "-3" to "-3")
        for ((balance, paid) in tiers) {
            // Clearing first removes the previous round's dailylogin and oldDate, so they cannot
            // block this claim.
            prefs().edit().clear().putString("amount", balance).commit()
            val home = launch().get()
            home.click(R.id.daily_login)
            assertEquals(balance, paid, home.text(R.id.main_amount_text))
            assertEquals(balance, paid, prefs().getString("amount", null))
            // dailylogin must end false even where nothing was paid; the default true makes a
            // missing key fail.
            assertEquals(false, prefs().getBoolean("dailylogin", true))
        }
    }

    @Test
    fun claimedBonusComesBackOnAnotherDate() {
        // The final oldDate check shows the app stores dates in this same default-locale format.
        val format = DateFormat.getDateInstance()
        val today = format.format(Calendar.getInstance().time)
        prefs().edit().putString("amount", "1.0").putBoolean("dailylogin", false).putString("oldDate", today).commit()
        launch().get().click(R.id.daily_login)
        assertEquals("Already Claimed", toast())
        // Moving oldDate back a day unlocks the bonus although dailylogin is still false: 1.0 + 7
        // gives 8.0, and oldDate is reset to today.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time
        prefs().edit().putString("oldDate", format.format(yesterday)).commit()
        launch().get().click(R.id.daily_login)
        assertEquals("8.0", prefs().getString("amount", null))
        assertEquals(today, prefs().getString("oldDate", null))
    }

    @Test
    fun completedVideoPaysTheLuck() {
        val home = launch().get()
        assertEquals("Free Reward by Video", home.text(R.id.video_status))
        home.click(R.id.watch_video)
        val shown = home.text(R.id.main_amount_text)
        // The stubbed ad finishes at once, so for a zero balance one click pays a luck value in
        // [3, 5), and the toast names the same amount.
        assertTrue(shown, shown.toDouble() >= 3.0 && shown.toDouble() < 5.0)
        assertEquals(shown, prefs().getString("amount", null))
        assertEquals(shown.toDouble(), toast()!!.removePrefix("You Won ").removeSuffix(" Rupees").toDouble(), 0.0)
        // show cleared the stub's ready flag, so the status reads Loading.. and a second click
        // only toasts until idle() runs the posted load.
        assertEquals("Loading..", home.text(R.id.video_status))
        home.click(R.id.watch_video)
        assertEquals("Video Loading..", toast())
        assertEquals(shown, prefs().getString("amount", null))
        idle()
        assertEquals("Free Reward by Video", home.text(R.id.video_status))
    }

    @Test
    fun onlyACompletedVideoPays() {
        val home = launch().get()
        // Calling the listener directly reaches outcomes the stub never reports: skipped, null and
        // error each toast and pay nothing.
        val listener = home.UnityAdsListener()
        listener.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED)
        assertEquals("Watch Video", toast())
        listener.onUnityAdsFinish("rewardedVideo", null)
        assertEquals("Something Went Wrong", toast())
        listener.onUnityAdsError(UnityAds.UnityAdsError.INTERNAL_ERROR, "no network")
        assertEquals("Check Your Internet", toast())
        assertEquals("0", home.text(R.id.main_amount_text))
        assertEquals(null, prefs().getString("amount", null))
    }

    @Test
    fun homepageShowsTheScratchPayoutAndAClosedScratchPaysNoMore() {
        // Stops the homepage while Scratch is in front and restarts it afterwards, so the balance
        // must be reloaded on resume.
        val homeController = launch()
        val home = homeController.get()
        home.click(R.id.scratch_card)
        homeController.pause().stop()
        val scratchController = open(home, Scratch::class.java)
        scratchController.get().scratchRows(0..4)
        scratchController.get().click(R.id.scratch_card_claim_btn)
        val paid = prefs().getString("amount", null)
        scratchController.get().clickLabel("Back")
        scratchController.pause().stop().destroy()
        homeController.restart().resume()
        idle()
        assertEquals(paid, home.text(R.id.main_amount_text))
        // This check fails if anything besides the homepage, such as the destroyed Scratch screen,
        // also pays on this video's finish.
        home.click(R.id.watch_video)
        assertEquals(home.text(R.id.main_amount_text), prefs().getString("amount", null))
    }
}
