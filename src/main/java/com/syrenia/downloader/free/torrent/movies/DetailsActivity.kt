/*
 * Shows a details screen with a title, up to eight link buttons, a rate button, a banner ad and an
 * interstitial ad. The content comes from the companion object's static fields, which a caller
 * fills in before starting the activity and which onCreate reads. The ad unit ids are read from
 * the default shared preferences, with spaces removed, and fall back to string resources when the
 * stored value is blank. The order in onCreate matters: setContentView must run before any
 * findViewById. The interstitial is requested in the middle of onCreate and shows itself as soon
 * as it has loaded.
 */
package com.syrenia.downloader.free.torrent.movies

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class DetailsActivity : AppCompatActivity() {

    lateinit var title: TextView

    /**
     * btn1 and btn2 are nullable, so every use needs !!, while btn3 to btn8 are lateinit. All
     * eight are assigned in onCreate before any listener or text is set.
     */
    var btn1: Button?=null
    var btn2: Button?=null
    lateinit var btn3: Button
    lateinit var btn4: Button
    lateinit var btn5: Button
    lateinit var btn6: Button
    lateinit var btn7: Button
    lateinit var btn8: Button
    /**
     * Built in code rather than inflated from the layout, then added to the adView container.
     */
    private var mBannerAd: AdView? = null





    lateinit var rateus: Button


    /**
     * Assigned only inside requestInterstitialAd, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mInterstitial: InterstitialAd




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)



        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // getString returns the given default when the key is absent, so the fallback below is
        // reached only when a blank value has been stored.
        val bannerAdId = sharedPref.getString("banner_ad_id", "ca-app-pub-0000000000000000/0000000000")


        mBannerAd= AdView(this)
        mBannerAd!!.setAdSize(AdSize.SMART_BANNER)


        // Fall back to the bundled ad unit id when the stored one is blank
        if (bannerAdId!!.trim().length==0){
            mBannerAd!!.adUnitId = getString(R.string.banner_ad_id)
        }else{
            // Every space character is removed, not only the outer ones, so "ab c" becomes "abc".
            // Tabs and other whitespace inside the string are kept.
            val finalValue = bannerAdId.replace(" ".toRegex(), "")
            println(5)
            println(bannerAdId)

            mBannerAd!!.adUnitId = finalValue
        }




        val adRequest= AdRequest.Builder().build()
        // Both the size and the unit id were set just above, so this check passes here and the
        // load always starts.
        if( mBannerAd!!.adSize!=null|| mBannerAd!!.adUnitId!=null){
            mBannerAd!!.loadAd(adRequest)
        }

        // The view with id adView must be a LinearLayout, otherwise findViewById throws
        // ClassCastException.
        val adContainer = findViewById<LinearLayout>(R.id.adView)
        adContainer.addView( mBannerAd)
        requestInterstitialAd()



        title = findViewById<TextView>(R.id.title)
        btn1 = findViewById<Button>(R.id.btn1)
        btn2 = findViewById<Button>(R.id.btn2)
        btn3 = findViewById<Button>(R.id.btn3)
        btn4 = findViewById<Button>(R.id.btn4)
        btn5 = findViewById<Button>(R.id.btn5)
        btn6 = findViewById<Button>(R.id.btn6)
        btn7 = findViewById<Button>(R.id.btn7)
        btn8 = findViewById<Button>(R.id.btn8)



        // Shows "Mp3 Music" unless a caller has overwritten titlemp3 before this point.
        title.text = titlemp3




        // The button is hidden when its title is "0" or empty. Its text and listener are still
        // set, so the button can come back if its visibility is changed elsewhere.
        if(btn1title.equals("0",true)||btn1title.isEmpty()||btn1title.equals("",true)){
            btn1!!.visibility= View.GONE
        }


        btn1!!.text = btn1title

        // Url1 is read when the button is clicked, not in onCreate, so the value used is whatever
        // the companion holds at click time. Any failure to parse or launch is swallowed, and the
        // click then does nothing.
        btn1!!.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                try {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(Url1)
                    this@DetailsActivity.startActivity(i)

                }catch (e:Exception){
                }
            }
        })



        // Same rules as btn1, paired with btn2title and Url2.
        if(btn2title.equals("0",true)||btn2title.isEmpty()||btn2title.equals("",true)){
            btn2!!.visibility= View.GONE
        }

        btn2!!.text = btn2title

        btn2!!.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                try{
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(Url2)
                    this@DetailsActivity.startActivity(i)
                }catch (e:Exception){
                }
            }
        })



        // Same hide, label and open rules as btn1, paired with btn3title and Url3.
        if(btn3title.equals("0",true)||btn3title.isEmpty()||btn3title.equals("",true)){
            btn3.visibility= View.GONE
        }

        btn3.text = btn3title

        btn3.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                try{
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(Url3)
                    this@DetailsActivity.startActivity(i)
                }catch (e:Exception){
                }
            }
        })



        if(btn4title.equals("0",true)||btn4title.isEmpty()||btn4title.equals("",true)){
            btn4.visibility= View.GONE
        }

        btn4.text = btn4title

        btn4.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                try{
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(Url4)
                    this@DetailsActivity.startActivity(i)
                }catch (e:Exception){
                }
            }
        })




        if(btn5title.equals("0",true)||btn5title.isEmpty()||btn5title.equals("",true)){
            btn5.visibility= View.GONE
        }

        btn5.text = btn5title

        btn5.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                try{
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(Url5)
                    this@DetailsActivity.startActivity(i)
                }catch (e:Exception){
                }
            }
        })


        // Same rules as btn1, paired with btn6title and Url6.
        if(btn6title.equals("0",true)||btn6title.isEmpty()||btn6title.equals("",true)){
            btn6.visibility= View.GONE
        }

        btn6.text = btn6title

        btn6.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                try{
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(Url6)
                    this@DetailsActivity.startActivity(i)
                }catch (e:Exception){
                }
            }
        })


        if(btn7title.equals("0",true)||btn7title.isEmpty()||btn7title.equals("",true)){
            btn7.visibility= View.GONE
        }

        btn7.text = btn7title

        btn7.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                try{
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(Url7)
                    this@DetailsActivity.startActivity(i)

                }catch (e:Exception){
                }
            }
        })


        // Same rules as btn1, paired with btn8title and Url8, the last of the eight link buttons.
        if(btn8title.equals("0",true)||btn8title.isEmpty()||btn8title.equals("",true)){
            btn8.visibility= View.GONE
        }

        btn8.text = btn8title

        btn8.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                try{
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(Url8)
                    this@DetailsActivity.startActivity(i)
                }catch (e:Exception){
                }
            }
        })

        rateus = findViewById<Button>(R.id.rateus)

        rateus.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                    // This call is not wrapped in try, unlike the link buttons, so an exception
                    // from startActivity is not caught here.
                    val link: Uri = Uri.parse("http://play.google.com/store/apps/details?id=" + applicationContext.packageName)
                    val intent2 = Intent(Intent.ACTION_VIEW, link)
                    startActivity(intent2)
            }
        })


    }

    /**
     * Creates a new InterstitialAd on each call, replacing any earlier one held in mInterstitial.
     */
    fun requestInterstitialAd(){

        mInterstitial = InterstitialAd(this)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val interstitialAdId = sharedPref.getString("interstitial_ad_id", "ca-app-pub-0000000000000000/1111111111")


        // Because the value is trimmed before the length check, a stored value of only spaces,
        // such as "   ", also falls back to the bundled id.
        // Fall back to the bundled ad unit id when the stored one is blank
        if (interstitialAdId!!.trim().length==0){
            mInterstitial.adUnitId = getString(R.string.interstitial_ad_id)
        }else{
            // Spaces are stripped the same way as for the banner id.
            val finalValue = interstitialAdId.replace(" ".toRegex(), "")
            println(5)
            println(interstitialAdId)

            mInterstitial.adUnitId = finalValue
        }


        mInterstitial.loadAd(AdRequest.Builder().build())

        // show() runs as soon as loading finishes, so the interstitial appears over this screen
        // without any user action.
        mInterstitial.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mInterstitial.show()
            }
        }

    }


    /**
     * Static state shared by every instance of the activity in the process. Values set for one
     * launch remain for the next launch unless a caller overwrites them.
     */
    companion object {

        var titlemp3 ="Mp3 Music"

        /**
         * An empty title hides the matching button, so each button appears only when a caller has
         * set its title.
         */
        var btn1title =""
        var btn2title =""
        var btn3title =""

        var btn4title =""
        var btn5title =""

        var btn6title =""
        var btn7title =""

        var btn8title =""



        /**
         * UrlN pairs with btnNtitle by number. An empty URL still leaves its button visible if
         * that button's title is set.
         */
        var Url1=""
        var Url2=""
        var Url3=""
        var Url4=""
        var Url5=""
        var Url6=""
        var Url7=""
        var Url8=""



    }
}
