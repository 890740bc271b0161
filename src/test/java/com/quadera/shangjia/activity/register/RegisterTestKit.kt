/*
 * Holds helpers shared by the screen tests. open and next follow one screen to the next by the
 * intents they start, type and click act as user input, and clickRow and searchPlaces wait for
 * lists to fill. pickShopThroughSearch and historyAfterAReloadFromTheEmptyPage drive the address
 * search screens. Every wait goes through waitUntil, since the screens answer asynchronously.
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.repo.AddressRepository
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.adapter.SearchAdapter
import com.quadera.shangjia.entity.Address
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the screen an intent names (as the system would) and runs it to resumed. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** The next screen this one starts (waits for it). */
fun Activity.next(): Intent {
    // peek leaves the intent queued so the wait can poll; nextStartedActivity then takes it off,
    // so the following call sees the screen after it.
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity
}

/**
 * setText fires the view's text watchers, as typing would.
 */
fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Taps a row of a list once the list shows it. */
fun RecyclerView.clickRow(position: Int) {
    // The holder exists only once the list has laid out that row; before that there is no view to
    // click.
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** Types a keyword into an address search screen and waits for the places it finds (its list). */
fun Activity.searchPlaces(keyword: String): RecyclerView {
    type(R.id.UI_Search, keyword)
    // the list is in the content page, which may show only after the first answer
    waitUntil { findViewById<RecyclerView>(R.id.UI_AddressRecycler)?.places?.isNotEmpty() == true }
    return findViewById(R.id.UI_AddressRecycler)
}

/**
 * The cast throws if the list's adapter is not a SearchAdapter, so this works on address search
 * lists only.
 */
val RecyclerView.places: List<Address> get() = (adapter as SearchAdapter).addresses

/**
 * Opens the address search through the view [id], picks its first shop (the search keeps to the
 * city it is given, Hangzhou: citycode 0571, adcodes 3301xx) and hands the search's answer [code] back.
 */
fun Activity.pickShopThroughSearch(id: Int, code: Int) {
    click(id)
    // The started intent is kept, because the result is delivered against it below.
    val searchIntent = next()
    val search = open<Activity>(searchIntent)
    val list = search.searchPlaces("便利店")
    // Every place found must have an adcode starting with 3301; the !! fails the test on a place
    // without one.
    assertEquals(listOf("3301"), list.places.map { it.adcode!!.take(4) }.distinct())
    list.clickRow(0)
    assertEquals(code, shadowOf(search).resultCode)
    // receiveResult hands the search's result code and intent to this screen's onActivityResult,
    // as the system would on return.
    shadowOf(this).receiveResult(searchIntent, code, shadowOf(search).resultIntent)
}

/** The view under this one that shows the text. */
fun View.withText(text: String): View? = when {
    // The whole text must be equal, not merely contained.
    this is TextView && this.text.toString() == text -> this
    // Searches depth first with children in order; the first match wins, and the lazy sequence
    // stops the walk there.
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
    else -> null
}

/**
 * Opens the address search [screen] with its history on and one place in it, searches for nothing, reloads from the
 * empty page and gives the names then listed.
 */
fun historyAfterAReloadFromTheEmptyPage(screen: Class<out DynamicActivity>): List<String?> {
    // One place is saved to history before the screen opens, so the history has exactly one entry.
    AddressRepository.saveAddress(Address(name = "湖畔便利店", address = "杭州市西湖区北山街1号"))
    val search = Robolectric.buildActivity(screen, Intent().putExtra("enableHistory", true).putExtra("cityCode", "0571")).setup().get()
    waitUntil { search.isContentShowing() }
    // A keyword with no matches brings up the empty page.
    search.type(R.id.UI_Search, "无此地方")
    val nothingFound = search.getString(R.string.search_empty)
    waitUntil { search.window.decorView.withText(nothingFound)?.isShown == true }
    // Clicking the empty page's text reloads; a history shown once gives the single name, and a
    // doubled history would list it twice.
    search.window.decorView.withText(nothingFound)!!.performClick()
    waitUntil { search.isContentShowing() }
    return search.findViewById<RecyclerView>(R.id.UI_AddressRecycler).places.map { it.name }
}
