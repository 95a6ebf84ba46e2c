/*
 * Shows a scrolling list of entries read from the Firebase Realtime Database node "mp3url1", with
 * a banner ad and an interstitial ad whose unit ids come from default shared preferences. A second
 * listener on the node "ids1" copies each of its children into those same preferences. onCreate
 * shows a blocking progress dialog, sets up both ads, builds the list adapter and attaches the
 * "ids1" listener; the first data callback from either source dismisses the dialog. Tapping a row
 * opens the store page for "Rate Us". For any other row it shows the interstitial if one is ready
 * and lets the ad's close or failure callback navigate through modelobj; otherwise it copies the
 * row's fields onto DetailsActivity and starts it. The adapter listens only between onStart and
 * onStop, and the "ids1" listener is removed in onDestroy.
 */
package com.syrenia.downloader.free.torrent.movies

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.firebase.ui.database.SnapshotParser
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class TorrentActivity : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    /**
     * Built once in fetch(), which onCreate calls, so it is non-null by the time onStart and
     * onStop dereference it with !!.
     */
    private var adapter: FirebaseRecyclerAdapter<Model, ViewHolder>? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var button: Button? = null
    private var etd: EditText? = null
    private var editText: EditText? = null
    /**
     * Both ads are created in onCreate, before any tap can reach the click handler that reads
     * mInterstitial.isLoaded.
     */
    private lateinit var mBannerAd: AdView
    lateinit var mInterstitial: InterstitialAd
    var modelobj: Model? = null
    /**
     * Initialized and shown in onCreate before fetch() and fetchids() register their callbacks,
     * because those callbacks dismiss it.
     */
    lateinit var dialogProgress: ProgressDialog
    /**
     * Holds the listener that fetchids() attaches, so onDestroy can detach that exact instance.
     */
    private var idsListener: ValueEventListener? = null
 /**
  * The order matters: the dialog must exist before the Firebase callbacks can fire, and the layout
  * manager must be set before fetch() assigns the adapter.
  */
 override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        FirebaseApp.initializeApp(
            this
        )
        editText = findViewById(R.id.et)
        etd = findViewById(R.id.etd)
        button = findViewById(R.id.btn)
        recyclerView = findViewById(R.id.list)
     dialogProgress = ProgressDialog(this)
     dialogProgress.setMessage("Loading...");
     // Not cancelable, so the screen stays blocked until a Firebase callback dismisses it.
     dialogProgress.setCancelable(false)
     dialogProgress.show()
     // The ad ids are read here, before fetchids() runs, so values that "ids1" writes into
     // preferences take effect only on a later creation of this activity; until then the stored
     // value or the given default is used.
     val sharedPref1 = PreferenceManager.getDefaultSharedPreferences(this)
     val bannerAdId = sharedPref1.getString("banner_ad_id", "ca-app-pub-0000000000000000/0000000000")
     mBannerAd = AdView(this)
     mBannerAd.setAdSize(AdSize.SMART_BANNER)
     // Blank or control-character-only values fall back to the resource id. For example, a stored
     // " ab c " trims to "ab c", which is not empty, so the unit id becomes "abc"; a stored "   "
     // trims to "" and the resource string is used.
     if (bannerAdId!!.trim({ it <= ' ' }).isNotEmpty()) {
         // Removes every space, including inner ones, from the untrimmed value; other whitespace
         // characters such as tabs are kept.
         val finalValue= bannerAdId.replace(" ".toRegex(), "");
         println(5);
         println(bannerAdId);
         mBannerAd.setAdUnitId(finalValue)
     }
     else {
         mBannerAd.setAdUnitId(getString(R.string.banner_ad_id))
     }

     val adRequest: AdRequest = AdRequest.Builder().build()

     // Skip loading only when neither size nor unit id is set
     if (mBannerAd.adSize != null || mBannerAd.adUnitId != null)
     {
         mBannerAd.loadAd(adRequest)
     }
     // The banner is added to the layout's container whether or not a load was started.
     val adcont = findViewById<LinearLayout>(R.id.adView)
adcont.addView(mBannerAd)


 requestInterstitialAd()

 linearLayoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = linearLayoutManager
        recyclerView!!.setHasFixedSize(true)
   // fetch() builds and attaches the list adapter, and fetchids() starts syncing ad ids into
   // preferences; both results arrive asynchronously.
   fetch()
        fetchids()
 // Uses request code 0, the same code as the storage request in requestPermission().
 ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.INTERNET), 0)

 // The storage request is made only on Android 6.0 and later, and only while the permission is not
 // yet granted.
 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
     if (!checkPermission()) {
         requestPermission() // Code for permission
     }
 }

    }
    /**
     * Returns true only when READ_EXTERNAL_STORAGE is currently granted to this activity.
     */
    protected fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(
            this@TorrentActivity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        return if (result == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    }

    /**
     * When the system says a rationale should be shown, nothing is requested; otherwise the
     * storage permission is requested with code 0.
     */
    private fun requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this@TorrentActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    this@TorrentActivity,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    0
                )
            }
        }
    }

    /**
     * Holds the views of one list_item row; bound rows read root, btn and the two text views
     * directly.
     */
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var root: LinearLayout
        var txtTitle: TextView
        var txtDesc: TextView
        var btn: Button

        fun setTxtTitle(string: String) {
            txtTitle.text = string
        }

        fun setTxtDesc(string: String) {
            txtDesc.text = string
        }

        /**
         * Looks up the row's views once, when the holder is created, so each bind reuses them.
         */
        init {
            root = itemView.findViewById(R.id.list_root)
            txtTitle = itemView.findViewById(R.id.list_title)
            txtDesc = itemView.findViewById(R.id.list_desc)
            btn = itemView.findViewById(R.id.btn)
        }
    }
    /**
     * Stores a String value; apply() writes to disk asynchronously, so the value
     * is readable in memory right away.
     */
    fun saveStringPreferences(context: Context, key: String?, value: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val edit = preferences.edit()
        edit.putString(key, value)
        edit.apply()
    }

    /**
     * Reads from the same default preferences that fetchids() writes to, and returns "" when the
     * key has never been stored.
     */
    fun getPreferencesString(context: Context, key: String): String? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return preferences.getString(key, "")
    }
    /**
     * Mirrors every direct child of "ids1" into default preferences, with the child key as the
     * preference key, so keys such as banner_ad_id and interstitial_ad_id can be supplied from the
     * database.
     */
    private fun fetchids() {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val databaseReference = firebaseDatabase.reference.child("ids1")
        idsListener = databaseReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // This listener stays attached until onDestroy, so every later change under "ids1"
                // rewrites the stored values.
                dialogProgress.dismiss()
                // Children are stored one by one with no clearing first, so keys removed from
                // "ids1" keep their last stored value.
                for (postSnapshot in dataSnapshot.children) {
                    val value_key = postSnapshot.key
                    // A child with a null value makes !! throw; non-string values are stored as
                    // their toString form, so the number 5 becomes "5".
                    val value_val = postSnapshot.value!!.toString()
                    //put in shared prefrence
                    saveStringPreferences(
                        this@TorrentActivity,
                        value_key,
                        value_val
                    )
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                dialogProgress.dismiss()
            }
        })
    }
    /**
     * Binds the children of "mp3url1" to the list; FirebaseRecyclerAdapter turns each child
     * snapshot into a Model through the parser below and keeps the list in step with database
     * changes while listening.
     */
    private fun fetch() {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val databaseReference = firebaseDatabase.reference.child("mp3url1")

        val options = FirebaseRecyclerOptions.Builder<Model>()
            .setQuery(databaseReference, SnapshotParser { snapshot ->

     dialogProgress.dismiss()
                // Every item must have all eighteen of these children; a missing one gives a null
                // value and !! throws while parsing.
                val title = snapshot.child("title").value!!.toString()
                val desc = snapshot.child("desc").value!!.toString()
                val url = snapshot.child("url").value!!.toString()
                val url1 = snapshot.child("url1").value!!.toString()
                val url2 = snapshot.child("url2").value!!.toString()
                val url3 = snapshot.child("url3").value!!.toString()
                val url4 = snapshot.child("url4").value!!.toString()
                val url5 = snapshot.child("url5").value!!.toString()
                val url6 = snapshot.child("url6").value!!.toString()
                val url7 = snapshot.child("url7").value!!.toString()
                val btn1title = snapshot.child("btn1title").value!!.toString()
                val btn2title = snapshot.child("btn2title").value!!.toString()
                val btn3title = snapshot.child("btn3title").value!!.toString()
                val btn4title = snapshot.child("btn4title").value!!.toString()
                val btn5title = snapshot.child("btn5title").value!!.toString()
                val btn6title = snapshot.child("btn6title").value!!.toString()
                val btn7title = snapshot.child("btn7title").value!!.toString()
                val btn8title = snapshot.child("btn8title").value!!.toString()

                // The first argument is the constant "1" for every row, whatever the item.
                Model(
                    "1",
                    title,
                    desc,
                    url,
                    url1,
                    url2,
                    url3,
                    url4,
                    url5,
                    url6,
                    url7,
                    btn1title,
                    btn2title,
                    btn3title,
                    btn4title,
                    btn5title,
                    btn6title,
                    btn7title,
                    btn8title


                )
            })
            .build()



      // Rows are created from R.layout.list_item and bound from the Model the parser produced for
      // that position.
      adapter = object : FirebaseRecyclerAdapter<Model, ViewHolder>(options) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(
                holder: TorrentActivity.ViewHolder,
                position: Int,
                model: Model
            ) {
                // The title is shown both in the title text and as the button label.
                holder.setTxtTitle(model.getmTitle())
                holder.setTxtDesc(model.getmDesc())
                holder.btn.text = model.getmTitle()
                // Button colours cycle every four rows. For example, position 5 gives 5 % 4 = 1,
                // so green; position 8 gives 0, so blue.
                when (position % 4) {
                    0 -> {
                        holder.btn.setBackgroundResource(R.drawable.blue)
                    }
                    1 -> {
                        holder.btn.setBackgroundResource(R.drawable.green)
                    }
                    2 -> {
                        holder.btn.setBackgroundResource(R.drawable.yellow)
                    }
                    else -> {
                        holder.btn.setBackgroundResource(R.drawable.pink)
                    }
                }
                // Only the row's root view gets a click listener here; holder.btn is given text
                // and a background but no listener of its own.
                holder.root.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Kept in a field because onAdClosed and onAdFailedToLoad navigate from it
                        // after the interstitial; it must be set before show() is called, and is
                        // cleared again when the tap opens its screen itself.
                        modelobj = model
                        // The "Rate Us" check ignores case, so "rate us" also opens the store page
                        // and bypasses the interstitial.
                        if (modelobj!!.getmTitle()
                                .equals("Rate Us", ignoreCase = true)
                        ) {
                            val uri =
                                Uri.parse("http://play.google.com/store/apps/details?id=" + applicationContext.packageName)
                            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(goToMarket)
                            modelobj = null
                        } else if (mInterstitial.isLoaded) {
                            mInterstitial.show()
                        } else {
                            val intent = Intent(
                                this@TorrentActivity,
                                DetailsActivity::class.java
                            )
                            // Passes the row's data by assigning DetailsActivity's fields rather
                            // than intent extras, so they must be set before startActivity. The
                            // same copy appears in onAdClosed and onAdFailedToLoad, so all three
                            // must be changed together when Model gains or loses fields.
                            DetailsActivity.titlemp3 = modelobj!!.getmTitle()
                            DetailsActivity.Url1 = modelobj!!.Url1
                        DetailsActivity.Url2 = modelobj!!.Url2
                        DetailsActivity.Url3 = modelobj!!.Url3
                        DetailsActivity.Url4 = modelobj!!.Url4
                        DetailsActivity.Url5 = modelobj!!.Url5
                        DetailsActivity.Url6 = modelobj!!.Url6
                        DetailsActivity.Url7 = modelobj!!.Url7
                        DetailsActivity.Url8 = modelobj!!.Url8

                            DetailsActivity.btn1title=modelobj!!.btn1title
                            DetailsActivity.btn2title=modelobj!!.btn2title
                            DetailsActivity.btn3title=modelobj!!.btn3title
                            DetailsActivity.btn4title=modelobj!!.btn4title
                            DetailsActivity.btn5title=modelobj!!.btn5title
                            DetailsActivity.btn6title=modelobj!!.btn6title
                            DetailsActivity.btn7title=modelobj!!.btn7title
                            DetailsActivity.btn8title=modelobj!!.btn8title

                            startActivity(intent)
                            modelobj = null
                        }
                }})
            }
        }
        recyclerView!!.adapter = adapter
    }

    /**
     * Starts the adapter's database listening each time the activity becomes visible, paired with
     * stopListening in onStop.
     */
    override fun onStart() {
        super.onStart()
        adapter!!.startListening()
    }


    override fun onStop() {
        super.onStop()
        adapter!!.stopListening()
    }

    /**
     * Detaches the "ids1" listener through the reference built from the same path; idsListener was
     * set in onCreate through fetchids(), which makes the !! hold.
     */
    override fun onDestroy() {
        super.onDestroy()
        FirebaseDatabase.getInstance().reference.child("ids1").removeEventListener(idsListener!!)
    }
  /**
   * Creates a new interstitial, chooses its unit id with the same trim-and-strip rule as the
   * banner, starts one load, and installs a listener that finishes any pending navigation.
   */
  fun requestInterstitialAd()
  {
      mInterstitial = InterstitialAd(this)
      val sharedPref1 = PreferenceManager.getDefaultSharedPreferences(this)

      val interstitialAdId = sharedPref1.getString("interstitial_ad_id", "ca-app-pub-0000000000000000/1111111111")

      // A stored value that is blank after trimming falls back to R.string.interstitial_ad_id.
      if (interstitialAdId!!.trim({ it <= ' ' }).isNotEmpty()) {
          val finalValue = interstitialAdId.replace(" ".toRegex(), "");
          println(5);
          println(interstitialAdId);
          mInterstitial.setAdUnitId(finalValue)
      }
      else {
          mInterstitial.setAdUnitId(getString(R.string.interstitial_ad_id))
      }

      // Only one load is started per call, and onCreate calls this once.
      mInterstitial.loadAd(AdRequest.Builder().build())


      // The listener reads modelobj, so the click handler must assign it before calling show().
      mInterstitial.adListener = object : AdListener() {
          override fun onAdLoaded() {
              super.onAdLoaded()
          }

          override fun onAdClosed() {
              super.onAdClosed()
              // A null modelobj means no tap is waiting on the ad, and the close does nothing.
              if (modelobj != null) {
                  if (modelobj!!.getmTitle().equals("Rate Us", ignoreCase = true)) {
                      val uri =
                          Uri.parse("http://play.google.com/store/apps/details?id=" + applicationContext.packageName)
                      val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                      startActivity(goToMarket)
                  } else {
                      val intent =
                          Intent(this@TorrentActivity, DetailsActivity::class.java)
                      DetailsActivity.titlemp3 = modelobj!!.getmTitle()
                      DetailsActivity.Url1 = modelobj!!.Url1
                      DetailsActivity.Url2 = modelobj!!.Url2
                      DetailsActivity.Url3 = modelobj!!.Url3
                      DetailsActivity.Url4 = modelobj!!.Url4
                      DetailsActivity.Url5 = modelobj!!.Url5
                      DetailsActivity.Url6 = modelobj!!.Url6
                      DetailsActivity.Url7 = modelobj!!.Url7
                      DetailsActivity.Url8 = modelobj!!.Url8
                      DetailsActivity.btn1title=modelobj!!.btn1title
                      DetailsActivity.btn2title=modelobj!!.btn2title
                      DetailsActivity.btn3title=modelobj!!.btn3title
                      DetailsActivity.btn4title=modelobj!!.btn4title
                      DetailsActivity.btn5title=modelobj!!.btn5title
                      DetailsActivity.btn6title=modelobj!!.btn6title
                      DetailsActivity.btn7title=modelobj!!.btn7title
                      DetailsActivity.btn8title=modelobj!!.btn8title

                      startActivity(intent)
                  }
              }
          }

          override fun onAdFailedToLoad(errorCode: Int) {
              super.onAdFailedToLoad(errorCode)
              // Acts only when a tapped row is waiting for the interstitial, so a load failure at
              // startup, or after a tap that opened its screen itself, opens nothing.
              if (modelobj != null) {
                  if (modelobj!!.getmTitle().equals("Rate Us", ignoreCase = true)) {
                      val uri =
                          Uri.parse("http://play.google.com/store/apps/details?id=" + applicationContext.packageName)
                      val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                      startActivity(goToMarket)
                  } else {
                      val intent =
                          Intent(this@TorrentActivity, DetailsActivity::class.java)
                      DetailsActivity.titlemp3 = modelobj!!.getmTitle()
                      DetailsActivity.Url1 = modelobj!!.Url1
                      DetailsActivity.Url2 = modelobj!!.Url2
                      DetailsActivity.Url3 = modelobj!!.Url3
                      DetailsActivity.Url4 = modelobj!!.Url4
                      DetailsActivity.Url5 = modelobj!!.Url5
                      DetailsActivity.Url6 = modelobj!!.Url6
                      DetailsActivity.Url7 = modelobj!!.Url7
                      DetailsActivity.Url8 = modelobj!!.Url8
                      DetailsActivity.btn1title=modelobj!!.btn1title
                      DetailsActivity.btn2title=modelobj!!.btn2title
                      DetailsActivity.btn3title=modelobj!!.btn3title
                      DetailsActivity.btn4title=modelobj!!.btn4title
                      DetailsActivity.btn5title=modelobj!!.btn5title
                      DetailsActivity.btn6title=modelobj!!.btn6title
                      DetailsActivity.btn7title=modelobj!!.btn7title
                      DetailsActivity.btn8title=modelobj!!.btn8title

                    startActivity(intent)
                  }
              }

          }
      }

  }

}
