/*
 * Samples lucky twenty times per balance and checks each result lies in that tier's half-open
 * range: 299.4 falls in [3, 5), but 299.5 falls in [1, 3). Equal ends, as at 950 and -1, demand
 * exactly 0.01.
 */
package com.selrira.freecash

import org.junit.Assert.assertTrue
import org.junit.Test

class LuckyNumberTest {

    @Test
    fun rangesFollowTheRoundedBalance() {
        val ranges = listOf("0" to 3.0..5.0, "299.4" to 3.0..5.0, "299.5" to 1.0..3.0, "500" to 0.1..2.0,
            "700" to 0.1..1.0, "800" to 0.1..0.5, "900" to 0.01..0.05, "949.4" to 0.01..0.05,
            "950" to 0.01..0.01, "-1" to 0.01..0.01)
        for ((balance, range) in ranges) {
            repeat(20) {
                val luck = LuckyNumber().lucky(balance)
                assertTrue("$balance gave $luck", luck in range && (luck < range.endInclusive || range.start == range.endInclusive))
            }
        }
    }
}
