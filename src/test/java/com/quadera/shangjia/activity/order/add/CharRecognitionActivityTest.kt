/*
 * Tests CharRecognitionActivity without a server: commit is enabled only while the content field
 * holds text, and the clear button is visible while there is text, turns invisible when tapped,
 * and empties the field.
 */
package com.quadera.shangjia.activity.order.add

import android.view.View
import android.widget.TextView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.CleanStateTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The recognition itself runs in AddRecipientActivityTest.recognisedTextFillsTheReceiver. */
@RunWith(RobolectricTestRunner::class)
class CharRecognitionActivityTest : CleanStateTest() {

    @Test
    fun commitWaitsForTextAndClearEmptiesIt() {
        val screen = Robolectric.buildActivity(CharRecognitionActivity::class.java).setup().get()
        val content = screen.findViewById<TextView>(R.id.UI_Content)
        val commit = screen.findViewById<View>(R.id.UI_Commit)
        val clear = screen.findViewById<View>(R.id.UI_Clear)
        assertFalse(commit.isEnabled)

        content.text = "王五 13900001234"
        assertTrue(commit.isEnabled)
        assertEquals(View.VISIBLE, clear.visibility)

        // Clearing the text through the button has to take commit back to disabled, just as an
        // empty field does at start.
        clear.performClick()
        assertFalse(commit.isEnabled)
        assertEquals(View.INVISIBLE, clear.visibility)
    }
}
