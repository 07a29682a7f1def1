/*
 * Shows the information layout and nothing else; the homepage's information card opens it.
 */
package com.selrira.freecash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class Information : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.information)
    }
}
