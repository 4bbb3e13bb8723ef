/*
 * Stores the app's settings in one private SharedPreferences file and reads them back with fixed
 * defaults when a key is absent. A lazily created single instance, reached through getInstance,
 * owns the preferences handle, and each setting pairs a getter with a put method that writes the
 * same key. The current M3UItem is kept as JSON text converted with the Gson instance held by App.
 * Each write is committed with apply, so reads in the same process see the new value at once while
 * the disk write finishes in the background.
 */
package com.gallero.tivivv.sharedPrefs

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.Keep
import com.gallero.tivivv.app.App
import com.gallero.tivivv.models.M3UItem

@Keep
class SharedPrefs private constructor() {
    /**
     * The constructor is private, so the instance is created on the first getInstance call and
     * then reused.
     */
    companion object {
        private var mInstance: SharedPrefs? = null
        const val isChplay = true
        const val urlList =
            "https://channels.example/lists/channels.dl"

        @JvmStatic
        fun getInstance(): SharedPrefs {
                if (mInstance == null) {
                    mInstance = SharedPrefs()
                }
                return mInstance!!
            }

        private val PREFS_NAME = "M3Ushare_prefs"
    }

    /**
     * These strings are the stored key names, so renaming one leaves values saved under the old
     * name unread.
     */
    private val keyM3UItem = "keyM3UItem"
    private val keyListUser = "ListListUser"
    private val keyVersion = "keyVersion"
    private val keyStartBoot = "start_boot"
    private val keyAutoUpdate = "keyAutoUpdate"
    private val keyPosition = "keyPosition"
    private val keyEPG = "keyEPG"

    private val keyMinBufferMs = "minBufferMs"
    private val keyMaxBufferMs = "MaxBufferMs"
    private val keyBufferForPlaybackMs = "bufferForPlaybackMs"
    private val keyEXTENSION_RENDERER = "EXTENSION_RENDERER"
    private val keyVoice = "keyVoice"

    /**
     * Built-in JSON returned by getM3UItem when nothing is stored under keyM3UItem; its field
     * names must match the properties Gson maps onto M3UItem.
     */
    private val m3UItem = "{\n" +
            "\t\"channelID\":\"vtv1hd\",\n" +
            "\n" +
            "\t\"itemChannel\":\"Kênh 1\",\n" +
            "\n" +
            "\t\"itemName\":\"VTV 1\",\n" +
            "\n" +
            "\t\"itemIcon\":\"https://i.pinimg.com/originals/cb/e2/7a/cbe27aaa234aa19ec8693b298b5718c6.png\",\n" +
            "\n" +
            "\t\"itemUrl\":\"https://vips-livecdn.fptplay.net/hda1/vtv1hd_vhls.smil/chunklist_b5000000.m3u8\",\n" +
            "\n" +
            "\t\"drmLicense\":\"null\"\n" +
            "}"

    /**
     * Opened when the singleton is built, so App.self() must already return the application before
     * the first getInstance call, or the !! throws.
     */
    private val mSharedPreferences: SharedPreferences =
        App.self()!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Chooses the read by comparing the requested class. Primitive classes such as
     * Int::class.javaPrimitiveType read a typed value that defaults to zero or false, and String
     * reads with an empty default. Any other class, boxed ones like Boolean::class.java included,
     * is parsed from the stored string as JSON. For example, get("keyPosition",
     * Int::class.javaPrimitiveType!!) returns 0 before putPosition runs.
     */
    operator fun <T> get(key: String, anonymousClass: Class<T>): T {
        return if (anonymousClass == String::class.java) {
            mSharedPreferences.getString(key, "") as T
        } else if (anonymousClass == Boolean::class.javaPrimitiveType) {
            java.lang.Boolean.valueOf(mSharedPreferences.getBoolean(key, false)) as T
        } else if (anonymousClass == Float::class.javaPrimitiveType) {
            java.lang.Float.valueOf(mSharedPreferences.getFloat(key, 0f)) as T
        } else if (anonymousClass == Int::class.javaPrimitiveType) {
            Integer.valueOf(mSharedPreferences.getInt(key, 0)) as T
        } else if (anonymousClass == Long::class.javaPrimitiveType) {
            java.lang.Long.valueOf(mSharedPreferences.getLong(key, 0)) as T
        } else {
            App.self()?.gson?.fromJson(mSharedPreferences.getString(key, ""), anonymousClass)!!
        }
    }

    /**
     * Falls back to the built-in m3UItem JSON, so the first call yields that default item instead
     * of parsing an absent key.
     */
    fun getM3UItem(): M3UItem =
        App.self()?.gson?.fromJson(mSharedPreferences.getString(keyM3UItem, m3UItem), M3UItem::class.java)!!

    fun putM3UItem(m3UItem: M3UItem) {
        mSharedPreferences.edit().putString(keyM3UItem, App.self()?.gson?.toJson(m3UItem, M3UItem::class.java)).apply()
    }

    val autoUpdate: Boolean
        get() = mSharedPreferences.getBoolean(keyAutoUpdate, false)

    fun putAutoUpdate(boot: Boolean) {
        val editor = mSharedPreferences.edit()
        editor.putBoolean(keyAutoUpdate, boot)
        editor.apply()
    }

    /**
     * Returns -1 when no voice value has been stored.
     */
    fun getKeyVoice(): Int = mSharedPreferences.getInt(keyVoice, -1)

    fun putKeyVoice(voice: Int) {
        val editor = mSharedPreferences.edit()
        editor.putInt(keyVoice, voice)
        editor.apply()
    }

    val urlEPG: String?
        get() {
            return mSharedPreferences.getString(keyEPG, "")
        }

    fun putUrlEPG(url: String) {
        val editor = mSharedPreferences.edit()
        editor.putString(keyEPG, url)
        editor.apply()
    }

    /**
     * isChplay is a constant true, so this returns the stored string or an empty one, and the
     * branch that seeds urlList into storage is not reached.
     */
    val listUser: String
        get() = if (isChplay) {
            mSharedPreferences.getString(keyListUser, "").toString()
        } else {
            // No list stored yet: store and return the built-in list URL
            if (mSharedPreferences.getString(keyListUser, "").equals("")) {
                urlList.also {
                    putListUser(it)
                }
            } else {
                mSharedPreferences.getString(keyListUser, urlList).toString()
            }
        }

    fun putListUser(url: String) {
        val editor = mSharedPreferences.edit()
        editor.putString(keyListUser, url)
        editor.apply()
    }

    /**
     * Until putVersion runs, the key name itself is returned as the version.
     */
    val version: String?
        get() = mSharedPreferences.getString(
            keyVersion,
            keyVersion
        )

    fun putVersion(version: String) {
        val editor = mSharedPreferences.edit()
        editor.putString(keyVersion, version)
        editor.apply()
    }

    val startBoot: Boolean
        get() = mSharedPreferences.getBoolean(keyStartBoot, false)

    fun putStartBoot(boot: Boolean) {
        val editor = mSharedPreferences.edit()
        editor.putBoolean(keyStartBoot, boot)
        editor.apply()
    }

    val position: Int
        get() = mSharedPreferences.getInt(keyPosition, 0)

    fun putPosition(value: Int) {
        val editor = mSharedPreferences.edit()
        editor.putInt(keyPosition, value)
        editor.apply()
    }

    /**
     * These getter defaults must stay equal to the numbers setBufferDefault writes: 2500, 180000
     * and 2500 ms.
     */
    val minBufferMs: Int
        get() = mSharedPreferences.getInt(keyMinBufferMs, 2500)

    fun putMinBufferMs(value: Int) {
        val editor = mSharedPreferences.edit()
        editor.putInt(keyMinBufferMs, value)
        editor.apply()
    }

    val maxBufferMs: Int
        get() = mSharedPreferences.getInt(keyMaxBufferMs, 180000)

    fun putMaxBufferMs(value: Int) {
        val editor = mSharedPreferences.edit()
        editor.putInt(keyMaxBufferMs, value)
        editor.apply()
    }

    val bufferForPlaybackMs: Int
        get() = mSharedPreferences.getInt(keyBufferForPlaybackMs, 2500)

    fun putBufferForPlaybackMs(value: Int) {
        val editor = mSharedPreferences.edit()
        editor.putInt(keyBufferForPlaybackMs, value)
        editor.apply()
    }

    /**
     * All three values go through one editor, so a single apply stores them together.
     */
    fun setBufferDefault() {
        val editor = mSharedPreferences.edit()
        editor.putInt(keyMinBufferMs, 2500)
        editor.putInt(keyMaxBufferMs, 180000)
        editor.putInt(keyBufferForPlaybackMs, 2500)
        editor.apply()
    }

    val extensionRenderer: Int
        get() = mSharedPreferences.getInt(keyEXTENSION_RENDERER, 2)

    fun putExtensionRenderer(renderer: Int) {
        val editor = mSharedPreferences.edit()
        editor.putInt(keyEXTENSION_RENDERER, renderer)
        editor.apply()
    }

    /**
     * This setting and the next use literal keys, so each getter's string must exactly match the
     * string in its put method.
     */
    val isPlayBackground: Boolean
        get() = mSharedPreferences.getBoolean("isPlayBackground", false)

    fun putPlayBackground(value: Boolean) {
        val editor = mSharedPreferences.edit()
        editor.putBoolean("isPlayBackground", value)
        editor.apply()
    }

    val isTexture_view: Boolean
        get() = mSharedPreferences.getBoolean("isTexture_view", false)

    fun putTexture_view(value: Boolean) {
        val editor = mSharedPreferences.edit()
        editor.putBoolean("isTexture_view", value)
        editor.apply()
    }
}
