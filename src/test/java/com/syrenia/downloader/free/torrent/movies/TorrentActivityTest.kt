/*
 * Runs TorrentActivity under Robolectric against a JSON database that each test writes into a
 * temporary folder. It checks the rows the activity binds, the intents a tap starts, the
 * interstitial listener's callbacks, and how ad ids move from the database into preferences. start
 * sets the firebase.database.file property to that file and then idles the main Looper, because
 * database listeners are called from messages posted to that Looper. Outcomes are read through
 * DetailsActivity's static fields and the shadow's queue of started intents.
 */
package com.syrenia.downloader.free.torrent.movies

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.google.android.gms.ads.AdView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TorrentActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val storePage = "http://play.google.com/store/apps/details?id=com.syrenia.downloader.free.torrent.movies"

    private fun item(title: String) = JSONObject().apply {
        put("title", title)
        put("desc", "about $title")
        put("url", "https://example.org/$title/0")
        for (i in 1..7) put("url$i", "https://example.org/$title/$i")
        for (i in 1..8) put("btn${i}title", "$title button $i")
    }

    private fun database(vararg titles: String, ids: Map<String, String> = emptyMap()) = JSONObject().apply {
        // Items are keyed item0, item1 and so on. The database reader orders keys that aren't
        // integers as strings, so with ten or more items item10 would sort before item2.
        put("mp3url1", JSONObject().apply { titles.forEachIndexed { i, title -> put("item$i", item(title)) } })
        // ids1 holds the ad ids that the activity is expected to copy into default
        // SharedPreferences.
        put("ids1", JSONObject(ids))
    }.toString()

    /** Starts the app's list screen on a database file of its own and lets the callbacks arrive. */
    private fun start(database: String?): TorrentActivity {
        val file = folder.root.resolve("database.json")
        // With null no file is written, so the read fails and listeners get onCancelled instead of
        // data.
        if (database != null) file.writeText(database)
        // The path is read when each posted database callback runs, so it must be set before
        // idle().
        System.setProperty("firebase.database.file", file.path)
        val activity = Robolectric.buildActivity(TorrentActivity::class.java).setup().get()
        // This runs the posted database callbacks; without it the adapter stays empty and the
        // loading dialog stays up.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).clearNextStartedActivities() // the permission requests of onCreate
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Without this measure and layout no rows are bound, and row() would find no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return activity
    }

    private fun row(activity: TorrentActivity, position: Int) =
        activity.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(position) as TorrentActivity.ViewHolder

    private fun assertDetailsOf(activity: TorrentActivity, title: String) {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, started.component!!.className)
        assertEquals(title, DetailsActivity.titlemp3)
        val urls = listOf(DetailsActivity.Url1, DetailsActivity.Url2, DetailsActivity.Url3, DetailsActivity.Url4,
            DetailsActivity.Url5, DetailsActivity.Url6, DetailsActivity.Url7, DetailsActivity.Url8)
        // Url1..Url8 must equal the item's url and url1..url7, in order.
        assertEquals((0..7).map { "https://example.org/$title/$it" }, urls)
        val titles = listOf(DetailsActivity.btn1title, DetailsActivity.btn2title, DetailsActivity.btn3title, DetailsActivity.btn4title,
            DetailsActivity.btn5title, DetailsActivity.btn6title, DetailsActivity.btn7title, DetailsActivity.btn8title)
        assertEquals((1..8).map { "$title button $it" }, titles)
    }

    private fun assertStorePage(activity: TorrentActivity) {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(storePage, started.dataString)
        // The second, null intent proves that the tap started exactly one intent.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun banner(activity: TorrentActivity) =
        activity.findViewById<LinearLayout>(R.id.adView).getChildAt(0) as AdView

    @Test
    fun listShowsOneRowPerItemInColourCycleAndDismissesLoading() {
        val titles = listOf("Alpha", "Bravo", "Charlie", "Delta", "Echo")
        val activity = start(database(*titles.toTypedArray()))

        assertEquals(5, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        // Backgrounds cycle through four drawables by position, so position 4 returns to blue.
        val colours = listOf(R.drawable.blue, R.drawable.green, R.drawable.yellow, R.drawable.pink, R.drawable.blue)
        titles.forEachIndexed { position, title ->
            val row = row(activity, position)
            assertEquals(title, row.txtTitle.text.toString())
            assertEquals("about $title", row.txtDesc.text.toString())
            assertEquals(title, row.btn.text.toString())
            assertEquals(colours[position], shadowOf(row.btn.background).createdFromResId)
        }
        // After the data arrives, the loading dialog shown during creation must no longer be
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun tappingRowOpensDetailsWithItsTitleLinksAndButtons() {
        val activity = start(database("Alpha", "Bravo"))

        row(activity, 1).root.performClick()

        assertDetailsOf(activity, "Bravo")
    }

    @Test
    fun rateUsRowInAnyCaseOpensStorePage() {
        // "rATE uS" checks that the rate-us title matches regardless of case.
        val activity = start(database("Alpha", "rATE uS"))

        row(activity, 1).root.performClick()

        assertStorePage(activity)
    }

    @Test
    fun interstitialCallbacksOpenTappedRowOnce() {
        val activity = start(database("Alpha", "Rate Us"))
        // Calling the listener directly drives the ad events. onAdFailedToLoad and onAdClosed are
        // expected to open the last tapped row, and only once.
        val listener = activity.mInterstitial.adListener
        listener.onAdFailedToLoad(0)
        // With no row tapped yet, a failed load must start nothing.
        assertNull("nothing opens before a row is tapped", shadowOf(activity).nextStartedActivity)

        row(activity, 0).root.performClick()
        assertDetailsOf(activity, "Alpha")
        // The tap already opened Alpha, so this later failure, whatever its code, must not open it
        // a second time.
        listener.onAdFailedToLoad(3)
        assertNull("a row opened on tap does not open again", shadowOf(activity).nextStartedActivity)
        row(activity, 1).root.performClick()
        assertStorePage(activity)
        listener.onAdFailedToLoad(0)
        assertNull(shadowOf(activity).nextStartedActivity)

        // A row tapped while the interstitial is loaded is kept, as the tap does before show().
        @Suppress("UNCHECKED_CAST")
        val adapter = activity.findViewById<RecyclerView>(R.id.list).adapter as FirebaseRecyclerAdapter<Model, *>
        // Setting modelobj directly reproduces a tap made while the ad was loaded. onAdClosed then
        // opens Alpha, and onAdFailedToLoad with item 1 ("Rate Us") opens the store page.
        activity.modelobj = adapter.getItem(0)
        listener.onAdClosed()
        assertDetailsOf(activity, "Alpha")
        activity.modelobj = adapter.getItem(1)
        listener.onAdFailedToLoad(0)
        assertStorePage(activity)
    }

    @Test
    fun adIdsFromDatabaseAreStoredAndUsedOnNextCreation() {
        val first = start(database("Alpha", ids = mapOf("banner_ad_id" to "banner-from-db", "interstitial_ad_id" to "interstitial-from-db")))
        // The database ids are not in use on the first creation; they are stored, and they take
        // effect on the next creation.
        assertEquals("ca-app-pub-0000000000000000/0000000000", banner(first).adUnitId)
        assertEquals("ca-app-pub-0000000000000000/1111111111", first.mInterstitial.adUnitId)

        val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        assertEquals("banner-from-db", preferences.getString("banner_ad_id", null))
        assertEquals("interstitial-from-db", preferences.getString("interstitial_ad_id", null))
        val next = start(database("Alpha", ids = mapOf("banner_ad_id" to "banner-from-db", "interstitial_ad_id" to "interstitial-from-db")))
        assertEquals("banner-from-db", banner(next).adUnitId)
        assertEquals("interstitial-from-db", next.mInterstitial.adUnitId)
    }

    @Test
    fun blankStoredAdIdsFallBackToBundledIds() {
        // The first start only supplies blank ids. The next creation, on a database without ids,
        // must fall back to the string resources.
        start(database("Alpha", ids = mapOf("banner_ad_id" to "", "interstitial_ad_id" to " ")))

        val next = start(database("Alpha"))

        assertEquals(next.getString(R.string.banner_ad_id), banner(next).adUnitId)
        assertEquals(next.getString(R.string.interstitial_ad_id), next.mInterstitial.adUnitId)
    }

    @Test
    fun unreadableDatabaseDismissesLoading() {
        // No file exists, so the read fails, yet the list must show zero rows and the loading
        // dialog must be dismissed.
        val activity = start(null)

        assertEquals(0, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
