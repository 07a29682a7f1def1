/*
 * Shows a scratch card hiding a LuckyNumber roll taken from the stored balance; scratching half of
 * it reveals the card and shows a claim button. Claiming plays a rewarded video, and only a
 * completed one adds the roll to the balance and stores it under "amount", where Homepage reads it
 * on return. The roll is taken once in onCreate, so the card's amount and the paid amount match.
 * The button is hidden after a payout so it cannot start another video.
 */
package com.selrira.freecash

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.anupkumarpanwar.scratchview.ScratchView
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

class Scratch : AppCompatActivity(){
    private val unityGameID = "YOUR_UNITY_GAME_ID"
    private val placementId = "rewardedVideo"
    private val testMode = false
    private var mainAmount: TextView? = null
    private var btn: Button? = null
    private var sharedPreferences: SharedPreferences? = null
    private var luck = 0.0
    private val adsListener = UnityAdsListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scratch)

        sharedPreferences = this.getSharedPreferences("com.selrira.freecash", Context.MODE_PRIVATE)

        val amount: TextView = findViewById(R.id.card_amount_text)
        btn = findViewById(R.id.scratch_card_claim_btn)

        mainAmount = findViewById(R.id.main_amount_text)

        mainAmount?.text = sharedPreferences?.getString("amount","0")

        // Registered before initialize, so the ready callback that retitles the button reaches it.
        UnityAds.addListener(adsListener)
        UnityAds.initialize(this,unityGameID,testMode)

        // Retitles the button at once if the placement is already loaded; otherwise
        // onUnityAdsReady does it later.
        if (UnityAds.isReady(placementId)){
            btn?.text = "Claim"
        }


        val luckyNumber = LuckyNumber()
        // Shown truncated on the card, so 3.8765 appears as "3.87 Rupees"; giveReward truncates it
        // the same way, so the paid sum equals the shown one.
        luck = luckyNumber.lucky(mainAmount?.text.toString())
        amount.text = amountFilter(luck.toString()) + " Rupees"
        val mCard: ScratchView = findViewById(R.id.scratch_card)
        mCard.setRevealListener(object : ScratchView.IRevealListener {
            override fun onRevealed(scratchView: ScratchView?) { // on reveal
                // Claiming is offered only after the card is uncovered.
                btn?.visibility = View.VISIBLE
            }

            override fun onRevealPercentChangedListener(scratchView: ScratchView?, percent: Float) {
                if (percent>=0.5){ // if 50% or more is scratched
                    scratchView?.reveal() // then reveal the view
                }
            }
        })

        btn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // With no loaded video the tap only toasts, and the roll is kept, so a later tap
                // pays the same amount.
                if (UnityAds.isReady(placementId)){
                    UnityAds.show(this@Scratch,placementId)

                }else{
                    Toast.makeText(this@Scratch,"Video Loading..",Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    fun backBtn(view: View) {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        UnityAds.removeListener(adsListener)
    }



    inner class UnityAdsListener: IUnityAdsListener {
        override fun onUnityAdsReady(placementId: String?) {
            btn?.text ="Claim Reward"
        }

        override fun onUnityAdsStart(placementId: String?) {

        }

        /**
         * Only COMPLETED pays. SKIPPED toasts a prompt and leaves the button in place so the user
         * can try again, and ERROR shows nothing here.
         */
        override fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?) {
            if (finishState == UnityAds.FinishState.COMPLETED){
                giveReward()
                btn?.visibility = View.GONE
            }else if (finishState == UnityAds.FinishState.SKIPPED){
                Toast.makeText(this@Scratch,"Watch Video",Toast.LENGTH_SHORT).show()
            }else if (finishState == UnityAds.FinishState.ERROR){

            }else{
                Toast.makeText(this@Scratch,"Something Went Wrong",Toast.LENGTH_SHORT).show()
            }
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
            Toast.makeText(this@Scratch,"Check Your Internet",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Same truncation as on the home screen: "2.3456789" becomes "2.34".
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
     * Adds to the balance shown on screen, not the stored one, and truncates the sum. Example:
     * 120.5 with a roll of 1.2578 adds 1.25 and stores "121.75".
     */
    private fun giveReward(){
        val mAmount = amountFilter(
               (mainAmount?.text.toString().toDouble() +
                       amountFilter(luck.toString()).toDouble()) .toString()
        )
        mainAmount?.text = mAmount
        Toast.makeText(this,"You Won " + amountFilter(luck.toString()) + " Rupees",Toast.LENGTH_SHORT).show()
        // Written to the key Homepage reads when it starts, so the new balance appears there
        // on return.
        sharedPreferences!!.edit().putString("amount",mAmount).apply()
    }

}
