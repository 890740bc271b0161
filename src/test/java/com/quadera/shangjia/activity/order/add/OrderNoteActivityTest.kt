/*
 * Tests of the order note editor. It opens showing the "orderNote" extra and, on commit, returns
 * the edited text under the same key with RESULT_OK. It disables commit once the text exceeds 100
 * characters. No server is involved; the base class only clears state between tests.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.CleanStateTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderNoteActivityTest : CleanStateTest() {
    private fun open() = Robolectric.buildActivity(OrderNoteActivity::class.java,
        Intent().putExtra("orderNote", "轻放")).setup().get()

    @Test
    fun noteGoesBackToTheReceiver() {
        val screen = open()
        val note = screen.findViewById<TextView>(R.id.UI_NoteContent)
        assertEquals("轻放", note.text.toString())
        // Text is set directly, with no key events, which is enough to update the commit button
        // and the result.
        note.text = "放门口，勿敲门"
        screen.findViewById<TextView>(R.id.UI_Commit).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("放门口，勿敲门", shadowOf(screen).resultIntent.getStringExtra("orderNote"))
    }

    @Test
    fun aNoteOverAHundredCharactersCantBeSaved() {
        val screen = open()
        // 101 characters, one over the limit; only the button's enabled state is checked, with no
        // click.
        screen.findViewById<TextView>(R.id.UI_NoteContent).text = "字".repeat(101)
        assertFalse(screen.findViewById<TextView>(R.id.UI_Commit).isEnabled)
    }
}
