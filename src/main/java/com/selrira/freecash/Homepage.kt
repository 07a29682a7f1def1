/*
 * Shows the stored balance and adds to it in two ways: a once-a-day claim and a rewarded video.
 * Both parse the balance from the on-screen text, add to it, then write the result to the text and
 * to the "amount" preference together. The daily claim is gated by the "dailylogin" and "oldDate"
 * preferences, which dailyLoginCheck reads in onCreate. The video pays a LuckyNumber roll, taken
 * from the balance in onCreate and again in onStart, once the ad listener reports a completed
 * view.
 */
package com.selrira.freecash

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import java.text.DateFormat
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Home screen. The balance is a decimal string under "amount" in the "com.selrira.freecash"
 * preferences, the same file and key that Scratch and Redeem read.
 */
class Homepage : AppCompatActivity(),View.OnClickListener {

    private val unityGameID = "YOUR_UNITY_GAME_ID"
    private val placementId = "rewardedVideo"
    private val testMode = false
    private var sharedPreferences: SharedPreferences? = null
    private var txtStatus: TextView? = null
    private var mainAmount: TextView? = null
    /**
     * Whether today's claim is still open; dailyLoginCheck loads it from the "dailylogin"
     * preference, and a claim clears it.
     */
    private var dailyLogin = false
    /**
     * Sum the next completed video pays; it is rolled at creation and at each start, so repeated
     * videos within one visit pay the same amount.
     */
    private var luck = 0.0
    private val adsListener = UnityAdsListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.homepage)
        // The listener is registered before initialize, so readiness and finish callbacks from the
        // SDK reach it.
        UnityAds.addListener(adsListener)
        UnityAds.initialize(this,unityGameID,testMode)

        sharedPreferences = this.getSharedPreferences("com.selrira.freecash", Context.MODE_PRIVATE)

        val login: CardView = findViewById(R.id.daily_login)
        val scratch: CardView = findViewById(R.id.scratch_card)
        val video: CardView = findViewById(R.id.watch_video)
        val redeem: CardView = findViewById(R.id.redeem)

        val information: TextView = findViewById(R.id.information)

        mainAmount = findViewById(R.id.main_amount_text)
        txtStatus = findViewById(R.id.video_status)

        // Shows "0" until a reward has been stored; from then on this text is the running balance
        // that every reward parses.
        mainAmount?.text = sharedPreferences?.getString("amount","0")


        login.setOnClickListener(this)
        scratch.setOnClickListener(this)
        video.setOnClickListener(this)
        redeem.setOnClickListener(this)
        information.setOnClickListener(this)

        val luckyNumber = LuckyNumber()
        luck = luckyNumber.lucky(mainAmount?.text.toString())
        dailyLoginCheck()
    }


    /**
     * Sets dailyLogin from the stored flag, reopening the claim when today's formatted date
     * differs from the saved one. Example: a claim on day A leaves the flag false and oldDate A.
     * On day B the strings differ, so oldDate becomes B and the flag true. A second start on day B
     * finds them equal and changes nothing.
     */
    private fun dailyLoginCheck(){

        // Default true, so a fresh install can claim at once.
        dailyLogin = sharedPreferences!!.getBoolean("dailylogin",true)

        val currentDate = Calendar.getInstance().time
        // The date-only format means the check compares whole days by string equality, not times.
        val prettyDate = DateFormat.getDateInstance().format(currentDate)
        val oldDate = sharedPreferences?.getString("oldDate","0")

        // First run has no saved date, so today's is stored and the claim opened.
        if (oldDate=="0"){
            sharedPreferences!!.edit().putString("oldDate",prettyDate).putBoolean("dailylogin",true).apply()
            dailyLogin=true
        }
        if (!dailyLogin){
            // oldDate is rewritten only here and on first run, so it holds the day the claim last
            // became open.
            dailyLogin = if (prettyDate!=oldDate && oldDate!="0"){
                sharedPreferences!!.edit().putString("oldDate",prettyDate).putBoolean("dailylogin",true).apply()
                true
            }else{
                false
            }

        }
    }

    override fun onClick(v: View?) {
        val btnAnim = AnimationUtils.loadAnimation(this, R.anim.touch_anim)
        v?.startAnimation(btnAnim)
        when(v?.id){
            R.id.daily_login -> {
                if (dailyLogin){
                    // The bonus shrinks as the balance grows and is chosen on the balance rounded
                    // to whole rupees. The ranges share their ends and when takes the first match,
                    // so 100 gets 7 and 200 gets 5. A balance of 150.5 rounds to 151, gets 5, and
                    // becomes 155.5. A negative or above-1000 balance matches no branch and adds
                    // nothing.
                    when (mainAmount?.text.toString().toDouble().roundToInt()) {
                        in 0..100 ->{
                            val mAmount = (mainAmount?.text.toString().toDouble() + 7.0).toString()
                            mainAmount?.text = mAmount
                            Toast.makeText(this,"Successfully added 7 Rupees",Toast.LENGTH_SHORT).show()
                            sharedPreferences!!.edit().putString("amount",mAmount).apply()
                        }
                        in 100..200 ->{
                            val mAmount = (mainAmount?.text.toString().toDouble() + 5.0).toString()
                            mainAmount?.text = mAmount
                            Toast.makeText(this,"Successfully added 5 Rupees",Toast.LENGTH_SHORT).show()
                            sharedPreferences!!.edit().putString("amount",mAmount).apply()
                        }
                        in 200..500 ->{
                            val mAmount = (mainAmount?.text.toString().toDouble() + 4.0).toString()
                            mainAmount?.text = mAmount
                            Toast.makeText(this,"Successfully added 4 Rupees",Toast.LENGTH_SHORT).show()
                            sharedPreferences!!.edit().putString("amount",mAmount).apply()
                        }
                        in 500..700 ->{
                            val mAmount = (mainAmount?.text.toString().toDouble() + 3.0).toString()
                            mainAmount?.text = mAmount
                            Toast.makeText(this,"Successfully added 3 Rupees",Toast.LENGTH_SHORT).show()
                            sharedPreferences!!.edit().putString("amount",mAmount).apply()
                        }
                        in 700..900 ->{
                            val mAmount = (mainAmount?.text.toString().toDouble() + 2.0).toString()
                            mainAmount?.text = mAmount
                            Toast.makeText(this,"Successfully added 2 Rupees",Toast.LENGTH_SHORT).show()
                            sharedPreferences!!.edit().putString("amount",mAmount).apply()
                        }
                        in 900..1000 -> {
                            // Only this branch truncates, because adding 0.1 to a two-digit
                            // fraction can leave a long binary tail in toString that amountFilter
                            // cuts back to two digits.
                            val mAmount = amountFilter((mainAmount?.text.toString().toDouble() + 0.10).toString())
                            mainAmount?.text = mAmount
                            Toast.makeText(this,"Successfully added 0.1 Rupees",Toast.LENGTH_SHORT).show()
                            sharedPreferences!!.edit().putString("amount",mAmount).apply()
                        }
                        else -> {

                        }
                    }
                    // The flag is cleared after every branch, including the empty one, so the
                    // claim is used up even when nothing was added.
                    sharedPreferences!!.edit().putBoolean("dailylogin",false).apply()
                    dailyLogin = false

                }else{
                    Toast.makeText(this,"Already Claimed",Toast.LENGTH_SHORT).show()
                }


            }
            R.id.scratch_card ->{
                val intent = Intent(this, Scratch::class.java)
                startActivity(intent)
            }
            R.id.watch_video ->{
                // isReady stays false until the SDK has loaded the placement; until then a tap
                // only shows a toast and can be repeated.
                if (UnityAds.isReady(placementId)){
                    UnityAds.show(this,placementId)

                }else{
                    Toast.makeText(this,"Video Loading..",Toast.LENGTH_SHORT).show()
                }

            }
            R.id.redeem ->{
                val intent = Intent(this, Redeem::class.java)
                startActivity(intent)
            }

            R.id.information ->{
                val intent = Intent(this, Information::class.java)
                startActivity(intent)
            }
        }

    }


    /**
     * Inner, so its callbacks can update this activity's views and pay through giveReward.
     */
    inner class UnityAdsListener: IUnityAdsListener {
        override fun onUnityAdsReady(placementId: String?) {
            txtStatus?.text ="Free Reward by Video"
        }

        override fun onUnityAdsStart(placementId: String?) {

        }

        /**
         * Only COMPLETED pays. A skipped video toasts a prompt, ERROR shows nothing here, and any
         * other state, null included, shows a generic toast.
         */
        override fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?) {
            if (finishState == UnityAds.FinishState.COMPLETED){
                giveReward()
                txtStatus?.text ="Loading.."
            }else if (finishState == UnityAds.FinishState.SKIPPED){
                Toast.makeText(this@Homepage,"Watch Video",Toast.LENGTH_SHORT).show()
            }else if (finishState == UnityAds.FinishState.ERROR){

            }else{
                Toast.makeText(this@Homepage,"Something Went Wrong",Toast.LENGTH_SHORT).show()
            }
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
            Toast.makeText(this@Homepage,"Check Your Internet",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Cuts the fraction to at most two digits without rounding: "12.3456" becomes "12.34", and
     * "7.0" stays "7.0". The input needs a '.', or parts[1] throws. Callers pass Double.toString
     * output, which has one.
     */
    private fun amountFilter(amount: String):String{
        val parts = amount.split(".")
        var filtered = amount
        if (parts[1].length >2){
            filtered = parts[0] + '.' + parts[1].subSequence(0,2)
        }
        return filtered
    }


    /**
     * Adds the truncated roll to the balance shown on screen, truncates the sum and stores it.
     * Example: a balance of 50.0 and a luck of 3.758 give 3.75, then 53.75, saved as "53.75". The
     * roll is not renewed here.
     */
    private fun giveReward(){
        val mAmount = amountFilter(
                (mainAmount?.text.toString().toDouble() +
                        amountFilter(luck.toString()).toDouble()) .toString()
        )
        mainAmount?.text = mAmount
        Toast.makeText(this,"You Won " + amountFilter(luck.toString()) + " Rupees",Toast.LENGTH_SHORT).show()
        sharedPreferences!!.edit().putString("amount",mAmount).apply()
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreate on every start, replacing its roll. It reads the stored balance
        // again first, since Scratch may have paid into it.
        mainAmount?.text = sharedPreferences?.getString("amount","0")
        val luckyNumber = LuckyNumber()
        luck = luckyNumber.lucky(mainAmount?.text.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        UnityAds.removeListener(adsListener)
    }
}
