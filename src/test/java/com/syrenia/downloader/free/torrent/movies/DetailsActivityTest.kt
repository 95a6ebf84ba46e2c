/*
 * Checks the details screen under Robolectric. Each test fills DetailsActivity's static title,
 * button-title and URL fields, builds the activity, and then inspects its views or the intents it
 * started. The statics must be set before the activity is built, because the screen is checked
 * against them right after creation. Ad ids are written to default SharedPreferences before a
 * start so that the activity created next uses them.
 */
package com.syrenia.downloader.free.torrent.movies

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailsActivityTest {
    /**
     * The button ids are listed in the same order as btn1title..btn8title and Url1..Url8, so index
     * i pairs with button i+1.
     */
    private val buttons = listOf(R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8)

    /** Sets the companion fields as TorrentActivity does before it starts the screen. */
    private fun start(vararg titles: String): DetailsActivity {
        DetailsActivity.titlemp3 = "Sintel"
        // titles must hold at least eight values; with fewer, an ArrayIndexOutOfBoundsException is
        // thrown before the activity is built.
        DetailsActivity.btn1title = titles[0]; DetailsActivity.btn2title = titles[1]
        DetailsActivity.btn3title = titles[2]; DetailsActivity.btn4title = titles[3]
        DetailsActivity.btn5title = titles[4]; DetailsActivity.btn6title = titles[5]
        DetailsActivity.btn7title = titles[6]; DetailsActivity.btn8title = titles[7]
        DetailsActivity.Url1 = "https://example.org/1"; DetailsActivity.Url2 = "https://example.org/2"
        DetailsActivity.Url3 = "https://example.org/3"; DetailsActivity.Url4 = "https://example.org/4"
        DetailsActivity.Url5 = "https://example.org/5"; DetailsActivity.Url6 = "https://example.org/6"
        DetailsActivity.Url7 = "https://example.org/7"; DetailsActivity.Url8 = "https://example.org/8"
        val activity = Robolectric.buildActivity(DetailsActivity::class.java).setup().get()
        // This drops whatever setup started, so that nextStartedActivity in a test returns only
        // what that test's taps started.
        shadowOf(activity).clearNextStartedActivities()
        return activity
    }

    @Test
    fun buttonsShowTitlesHideZeroOrEmptyAndOpenTheirLinks() {
        // The titles "0" and "" are the two cases that hide a button. Here btn2 gets "0" and btn4
        // gets "", so shown holds null at indexes 1 and 3, and both buttons must be GONE.
        val activity = start("HD", "0", "SD", "", "Magnet", "1080p", "720p", "Subtitles")

        assertEquals("Sintel", activity.findViewById<TextView>(R.id.title).text.toString())
        val shown = listOf("HD", null, "SD", null, "Magnet", "1080p", "720p", "Subtitles")
        buttons.forEachIndexed { i, id ->
            val button = activity.findViewById<Button>(id)
            assertEquals(if (shown[i] == null) View.GONE else View.VISIBLE, button.visibility)
            // Text is compared only for visible buttons, since hidden ones may keep any text.
            if (shown[i] != null) assertEquals(shown[i], button.text.toString())
        }
        activity.findViewById<Button>(R.id.btn6).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/6", started.dataString)

        // With no app to open the link, the tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        activity.findViewById<Button>(R.id.btn1).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun rateUsOpensStorePage() {
        // With every title "0", all eight link buttons are hidden and only the rate-us button is
        // left to tap.
        val activity = start("0", "0", "0", "0", "0", "0", "0", "0")

        activity.findViewById<Button>(R.id.rateus).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://play.google.com/store/apps/details?id=com.syrenia.downloader.free.torrent.movies", started.dataString)
    }

    @Test
    fun bannerAndInterstitialUseStoredIdsOrBundledOnesWhenBlank() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // commit() writes synchronously, so both values are in place before start creates the
        // activity.
        preferences.edit().putString("banner_ad_id", "banner-stored").putString("interstitial_ad_id", "interstitial-stored").commit()
        val stored = start("0", "0", "0", "0", "0", "0", "0", "0")
        // The banner is the first child the activity adds to the adView container.
        assertEquals("banner-stored", (stored.findViewById<LinearLayout>(R.id.adView).getChildAt(0) as AdView).adUnitId)
        assertEquals("interstitial-stored", stored.mInterstitial.adUnitId)
        // isLoading shows that a load of the interstitial was requested during creation.
        assertTrue(stored.mInterstitial.isLoading)

        // A value of spaces only or an empty value counts as blank, so both ids must fall back to
        // the string resources.
        preferences.edit().putString("banner_ad_id", " ").putString("interstitial_ad_id", "").commit()
        val blank = start("0", "0", "0", "0", "0", "0", "0", "0")
        assertEquals(blank.getString(R.string.banner_ad_id), (blank.findViewById<LinearLayout>(R.id.adView).getChildAt(0) as AdView).adUnitId)
        assertEquals(blank.getString(R.string.interstitial_ad_id), blank.mInterstitial.adUnitId)
    }
}
