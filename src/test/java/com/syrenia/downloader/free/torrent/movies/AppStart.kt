/*
 * Resolves the app's launcher activity from the package manager and takes it through creation. It
 * then drains the main Looper so that posted database callbacks arrive, lays out the list so that
 * rows are bound, and prints the title, the adapter's row count and each bound row's texts.
 */
package com.syrenia.downloader.free.torrent.movies

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app on its host, Robolectric, as a launcher would, and prints the list screen's rows.
 * Not a test: run it with `mvn -B -q test -Dtest=AppStart [-Dfirebase.database.file=FILE]`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        // If the manifest declares no launcher activity, this is null and the !! ends the run at
        // once.
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Only rows that fit the 480×4000 bounds get bound, so childCount, and with it the printed
        // rows, can be fewer than itemCount.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        println("${activity.title}: ${list.adapter!!.itemCount} rows")
        for (i in 0 until list.childCount) {
            val row = list.getChildViewHolder(list.getChildAt(i)) as TorrentActivity.ViewHolder
            println("${row.txtTitle.text} | ${row.txtDesc.text} | [${row.btn.text}]")
        }
    }
}
