/*
 * Shows the balance stored under "amount" and offers back and redeem actions; nothing here changes
 * the balance.
 */
package com.selrira.freecash

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class Redeem : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.redeem)
        val sharedPreferences = this.getSharedPreferences("com.selrira.freecash", Context.MODE_PRIVATE)
        val mainAmount: TextView = findViewById(R.id.main_amount_text)
        mainAmount.text = sharedPreferences?.getString("amount","0")
    }

    /**
     * Public with a single View parameter, the shape that android:onClick layout handlers take.
     */
    fun backBtn(view: View) {
        onBackPressed()
    }

    /**
     * Answers with the same toast whatever the balance is, and reads no stored amount.
     */
    fun redeemClick(view: View) {
        Toast.makeText(this,"Insufficient Paytm balance",Toast.LENGTH_SHORT).show()
    }
}
