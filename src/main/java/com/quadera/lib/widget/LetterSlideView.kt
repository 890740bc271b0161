/*
 * A vertical letter index strip. A touch's y position is mapped to a row by its share of the view
 * height. The listener fires only when that row changes and lies inside the letters array. Lifting
 * or cancelling the touch clears the selection. onDraw splits the height into equal rows and
 * centers one letter in each, drawn darker while a finger is down.
 */
package com.quadera.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util.ScaleUtils
import app.util.hexToColor

class LetterSlideView: View {
    constructor(context: Context,attrs: AttributeSet,defStyle: Int) : super(context,attrs,defStyle)
    constructor(context: Context,attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * This is set either directly or through setOnTouchingLetterChangedListener, and it receives
     * the letter string.
     */
    var onLetterChangedListener:((String)->Unit)? = null
    var letters = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K","L", "M", "N", "O", "P", "Q", "R", "S", "T","U", "V", "W", "X", "Y", "Z")

    /**
     * A value of -1 means no row is selected, so the next press on any row counts as a change.
     */
    var selectedIndex = -1
    var paint = Paint()
    var touching = false

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val y = event.y
        val oldSelected = selectedIndex;
        // For example, with height 520 and 26 letters, y=100 gives 100/520*26 = 5, which is "F". A
        // touch below the bottom gives a row of letters.size or more, and the bounds checks below
        // drop it.
        val row = (y/height*letters.size).toInt()
        when(action){
            MotionEvent.ACTION_DOWN ->{
                touching = true
                invalidate()
                // The view redraws on press even when no letter changes, so the darker touching
                // color appears at once.
                if (oldSelected != row && row >= 0) {
                    if (row < letters.size) {
                        onLetterChangedListener?.invoke(letters[row])
                        selectedIndex = row;
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                // Resetting here lets a fresh press on the same letter fire the listener again.
                selectedIndex = -1;
                invalidate();
            }
            MotionEvent.ACTION_MOVE ->{
                touching = true
                // Moving within the current row produces neither a callback nor a redraw.
                if (oldSelected != row ) {
                    if (row >= 0 && row < letters.size) {
                        onLetterChangedListener?.invoke(letters[row])
                        selectedIndex = row;
                        invalidate();
                    }
                }
            }
        }
        // The whole gesture is taken, so the moves and the lift that follow the press arrive here.
        super.dispatchTouchEvent(event)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val height = height
        val width = width
        // This uses integer division, so for example 530/26 = 20, and the leftover pixels stay
        // empty at the bottom.
        val rowHeight = height/letters.size

        for (i in letters.indices) {
            if (touching){
                paint.color = hexToColor("#ff333333")
            }else{
                paint.color = hexToColor("#90333333")
            }

            paint.textSize = ScaleUtils.scaleFloat(11f)
            paint.isAntiAlias = true
            val xPos = width/2-paint.measureText(letters[i])/2
            // fontMetrics.top is negative, so subtracting half of bottom plus top moves the
            // baseline to put the glyphs' middle on the row center.
            val yPos = (rowHeight*i+rowHeight/2) - paint.fontMetrics.bottom / 2 - paint.fontMetrics.top / 2
            canvas.drawText(letters[i], xPos, yPos, paint);
            // The reset clears color, size and anti-aliasing, which is why each pass sets all of
            // them again.
            paint.reset();
        }
    }

    fun setOnTouchingLetterChangedListener(block:(String)->Unit){
        this.onLetterChangedListener = block
    }
}
