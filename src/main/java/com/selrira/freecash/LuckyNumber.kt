/*
 * Rolls a random reward that shrinks as the balance rises, with the band picked from the balance
 * rounded to whole rupees.
 */
package com.selrira.freecash

import kotlin.math.roundToInt

class LuckyNumber{

    fun lucky(value: String): Double {
        var luck = 0.01
        val randomAmount: Double =
                        when (value.toDouble().roundToInt()) {
                            in 0 until 300 -> ((Math.random() * 2) + 3)
                            in 300 until 500 -> { Math.random() * 2 + 1 }
                            in 500 until 700 -> ((Math.random() * 1.9 + 0.1))
                            in 700 until 800 -> ((Math.random() * 0.9 + 0.1))
                            in 800 until 900 -> ((Math.random() * 0.4 + 0.1))
                            in 900 until 950 -> ((Math.random() * 0.04 + 0.01))
                            else -> {
                                luck
                            }
                        }

        return randomAmount
    }
}
