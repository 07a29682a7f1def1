// Replacement for the ScratchView library, which no registry here serves, written from its
// callers: an opaque layer over what lies beneath it that a dragged finger clears. The cleared
// share is counted on a coarse grid of cells.
package com.anupkumarpanwar.scratchview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ScratchView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface IRevealListener {
        fun onRevealed(scratchView: ScratchView?)
        fun onRevealPercentChangedListener(scratchView: ScratchView?, percent: Float)
    }

    private val cells = 10
    private val cleared = Array(cells) { BooleanArray(cells) }
    private val paint = Paint().apply { color = Color.GRAY }
    private var listener: IRevealListener? = null
    private var revealed = false
    private var lastX = 0f
    private var lastY = 0f

    fun setRevealListener(listener: IRevealListener) {
        this.listener = listener
    }

    fun reveal() {
        if (revealed) return
        revealed = true
        cleared.forEach { it.fill(true) }
        invalidate()
        listener?.onRevealed(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (revealed || width == 0 || height == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> clear(event.x, event.y, event.x, event.y)
            MotionEvent.ACTION_MOVE -> {
                clear(lastX, lastY, event.x, event.y)
                listener?.onRevealPercentChangedListener(this, cleared.sumOf { row -> row.count { it } } / (cells * cells).toFloat())
            }
        }
        lastX = event.x
        lastY = event.y
        return true
    }

    /** Clears every cell on the line from (x0, y0) to (x1, y1), in steps of half a cell. */
    private fun clear(x0: Float, y0: Float, x1: Float, y1: Float) {
        val cellWidth = width / cells.toFloat()
        val cellHeight = height / cells.toFloat()
        val steps = maxOf(1, (maxOf(Math.abs(x1 - x0) / cellWidth, Math.abs(y1 - y0) / cellHeight) * 2).toInt())
        for (i in 0..steps) {
            val column = ((x0 + (x1 - x0) * i / steps) / cellWidth).toInt()
            val row = ((y0 + (y1 - y0) * i / steps) / cellHeight).toInt()
            if (column in 0 until cells && row in 0 until cells) cleared[row][column] = true
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cellWidth = width / cells.toFloat()
        val cellHeight = height / cells.toFloat()
        for (row in 0 until cells) for (column in 0 until cells) {
            if (!cleared[row][column]) {
                canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight, paint)
            }
        }
    }
}
