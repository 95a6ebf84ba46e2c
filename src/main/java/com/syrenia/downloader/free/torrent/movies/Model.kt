/*
 * Holds one entry's id, title, description, eight URL strings and eight button titles, every one a
 * String that starts empty. Callers either build it empty and fill fields through setters or
 * property writes, or pass all nineteen values at once.
 */
package com.syrenia.downloader.free.torrent.movies

class Model {

    var mId = ""
    var mTitle = ""
    var mDesc = ""

    var Url1 = ""
    var Url2 = ""
    var Url3 = ""
    var Url4 = ""
    var Url5 = ""
    var Url6 = ""
    var Url7 = ""
    var Url8 = ""

    var btn1title = ""
    var btn2title = ""
    var btn3title = ""
    var btn4title = ""
    var btn5title = ""
    var btn6title = ""
    var btn7title = ""
    var btn8title = ""

    constructor() {}

    /**
     * Parameters are all Strings matched by position, so the order must be id, title, description,
     * Url1 to Url8, then btn1title to btn8title.
     */
    constructor(mId: String, mTitle: String, mDesc: String, Url1: String, Url2: String, Url3: String, Url4: String, Url5: String, Url6: String, Url7: String, Url8: String, btn1title: String, btn2title: String, btn3title: String, btn4title: String, btn5title: String, btn6title: String, btn7title: String, btn8title: String) {
        this.mId = mId
        this.mTitle = mTitle
        this.mDesc = mDesc
        this.Url1 = Url1
        this.Url2 = Url2
        this.Url3 = Url3
        this.Url4 = Url4
        this.Url5 = Url5
        this.Url6 = Url6
        this.Url7 = Url7
        this.Url8 = Url8
        this.btn1title = btn1title
        this.btn2title = btn2title
        this.btn3title = btn3title
        this.btn4title = btn4title
        this.btn5title = btn5title
        this.btn6title = btn6title
        this.btn7title = btn7title
        this.btn8title = btn8title
    }

    /**
     * Kotlin already generates getMId and setMId for the mId property; these lowercase-m methods
     * get different JVM names, so both sets exist without clashing.
     */
    fun getmId(): String {
        return mId
    }

    fun setmId(mId: String) {
        this.mId = mId
    }

    fun getmTitle(): String {
        return mTitle
    }

    fun setmTitle(mTitle: String) {
        this.mTitle = mTitle
    }

    fun getmDesc(): String {
        return mDesc
    }

    fun setmDesc(mDesc: String) {
        this.mDesc = mDesc
    }

    /**
     * getmUrl and setmUrl read and write only Url1; Url2 to Url8 change only through their own
     * properties.
     */
    fun getmUrl(): String {
        return Url1
    }

    fun setmUrl(mUrl: String) {
        Url1 = mUrl
    }

}
