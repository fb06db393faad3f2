/*
 * Stores app settings and small objects in one private SharedPreferences file. Typed getters and
 * setters pass values straight through, and objects are turned into JSON text. Accounts, cards and
 * lists go through Gson. Maps are written by hand as a JSON array holding one object, and read
 * back by walking every object's keys. Most writes use apply, but putString uses commit. Missing
 * values read as 0, "" or null depending on the getter.
 */
package com.sellario.easyliao.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.crm.model.RecordLogBean
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.login.model.AccountChooseBean
import com.sellario.easyliao.msg.model.VisitorCardBean

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SpUtil {
    /**
     * This is looked up from the application on every access, so MyApplication.app must be set
     * before any call.
     */
    private val sp: SharedPreferences
        get() = MyApplication.app.getSharedPreferences(Constant.CONFIG_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * JvmName renames this getter so it does not clash on the JVM with getSpEditor() below. Each
     * access returns a new editor, so put and apply must be chained on the same one.
     */
    @get:JvmName("editor")
    val spEditor: SharedPreferences.Editor
        get() = sp.edit()

    fun getSpEditor(): SharedPreferences.Editor = sp.edit()

    fun putInt(key: String, value: Int) {
        spEditor.putInt(key, value).apply()
    }

    fun getInt(key: String): Int {
        // A missing key reads as 0, which LanguageUtil treats as following the system language.
        return sp.getInt(key, 0)
    }

    fun putLong(key: String, value: Long) {
        spEditor.putLong(key, value).apply()
    }

    fun getLong(key: String): Long {
        return sp.getLong(key, 0)
    }

    fun putString(key: String, value: String) {
        // Unlike the other setters, this uses commit, which writes to disk before returning.
        spEditor.putString(key, value).commit()
    }

    fun getString(key: String): String? {
        // A missing key returns an empty string rather than null.
        return sp.getString(key, "")
    }

    fun putBoolean(key: String, value: Boolean) {
        spEditor.putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, value: Boolean): Boolean {
        return sp.getBoolean(key, value)
    }

    /**
     * 获取登录成功时选择的账号对象
     */
    val accountData: AccountChooseBean?
        get() {
            val accountData = sp.getString(Constant.USER_CHOOSE_ACCOUNT, "")
            // An empty or missing value yields null without calling Gson.
            return if (TextUtils.isEmpty(accountData)) {
                null
            } else Gson().fromJson(accountData, AccountChooseBean::class.java)

        }

    /**
     * 存储登录成功时选择的账号对象
     */
    fun setAccountData(bean: AccountChooseBean?) {
        // A null bean is ignored, so any account stored earlier stays in place.
        if (bean != null) {
            val gson = Gson()
            spEditor.putString(Constant.USER_CHOOSE_ACCOUNT, gson.toJson(bean)).apply()
        }
    }

    /**
     * 获取已选择人员
     */
    fun getPeopleIds(key: String): HashMap<String, Int>? {
        val hashMapData = sp.getString(key, "")
        // Returns null only when nothing is stored; malformed JSON instead yields the entries read
        // before the error, possibly an empty map, because the exception is swallowed.
        if (TextUtils.isEmpty(hashMapData)) {
            return null
        }
        val hashMap = HashMap<String, Int>()
        try {
            val jsonArray = JSONArray(hashMapData)
            var jsonObject: JSONObject
            for (i in 0 until jsonArray.length()) {
                jsonObject = jsonArray.getJSONObject(i)
                val names = jsonObject.names() ?: //jsonObject的name为空时，JSONObject.names()返回null而不是empty
                    continue
                for (j in 0 until names.length()) {
                    val memberID = names.getString(j)
                    // Values must be integers; a non-numeric value throws JSONException and ends
                    // the whole parse.
                    val icon = jsonObject.getInt(memberID)
                    hashMap[memberID] = icon
                }
            }
        } catch (ignored: JSONException) {
        }

        return hashMap
    }

    /**
     * 存取已选择人员
     *
     * @param key 已选中人员存取字段
     * @param ids 已选中人员ID和图标
     */
    fun setPeopleIds(key: String, ids: HashMap<String, Int>?) {
        // The map is stored as an array with one object, so {a=1, b=2} becomes [{"a":1,"b":2}],
        // the shape getPeopleIds reads. A null map leaves the old value untouched.
        if (ids != null) {
            val jsonArray = JSONArray()
            val jsonObject = JSONObject()
            val iterator = ids.entries.iterator()
            while (iterator.hasNext()) {
                val (id, value) = iterator.next()
                try {
                    jsonObject.put(id, value)
                } catch (ignored: JSONException) {
                }

            }
            jsonArray.put(jsonObject)
            spEditor.putString(key, jsonArray.toString()).apply()
        }
    }

    val cardData: VisitorCardBean.Card?
        get() {
            val accountData = sp.getString(Constant.VISITOR_CARD, "")
            return if (TextUtils.isEmpty(accountData)) {
                null
            } else Gson().fromJson(accountData, VisitorCardBean.Card::class.java)

        }

    /**
     * Like setAccountData, a null card is ignored instead of clearing the stored one.
     */
    fun setCardData(bean: VisitorCardBean.Card?) {
        if (bean != null) {
            val gson = Gson()
            spEditor.putString(Constant.VISITOR_CARD, gson.toJson(bean)).apply()
        }
    }

    /**
     * 以JSON存储Map对象 重复调用此方法时, 以最后一次数据为准
     */
    fun setMap(key: String?, data: HashMap<String, String>?) {

        val jsonArray = JSONArray()
        // A null map throws NullPointerException here, unlike setPeopleIds, which ignores null.
        val iterator = data?.entries?.iterator() ?: throw NullPointerException()

        val jsonObject = JSONObject()
        while (iterator.hasNext()) {
            val (name, value) = iterator.next()
            try {
                jsonObject.put(name, value)
            } catch (ignored: JSONException) {
            }

        }
        jsonArray.put(jsonObject)
        // This overwrites the whole key, so only the latest map survives.
        spEditor.putString(key, jsonArray.toString()).apply()
    }

    /**
     * 获取存储的Map集合
     */
    fun getMap(key: String?): HashMap<String, String>? {
        val hashMap = HashMap<String, String>()
        // A missing key is not checked: the empty string fails JSONArray parsing, so the caller
        // gets an empty map, never null.
        val hashMapData = sp.getString(key, "")
        try {
            val jsonArray = JSONArray(hashMapData)
            var jsonObject: JSONObject
            for (i in 0 until jsonArray.length()) {
                jsonObject = jsonArray.getJSONObject(i)
                val names = jsonObject.names() ?: //jsonObject的name为空时，JSONObject.names()返回null而不是empty
                    continue
                for (j in 0 until names.length()) {
                    val memberID = names.getString(j)
                    val icon = jsonObject.getString(memberID)
                    hashMap[memberID] = icon
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return hashMap
    }

    /**
     * 获取日志记录列表
     */
    val logList: List<RecordLogBean>?
        get() {
            val accountData = sp.getString(Constant.RECORD_LOG_BEAN, "")
            if (TextUtils.isEmpty(accountData)) {
                return null
            } else {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // RecordLogBean objects rather than untyped maps.
                val listType = object : TypeToken<List<RecordLogBean>>() {

                }.type
                return gson.fromJson<List<RecordLogBean>>(accountData, listType)
            }
        }

    fun putLogList(logList: List<RecordLogBean>?) {
        val editor = sp.edit()
        val gson = Gson()
        // A null list becomes the text "null", which is not empty, so logList later passes it to
        // Gson and gets null back.
        val json = gson.toJson(logList)
        editor.putString(Constant.RECORD_LOG_BEAN, json)
        editor.apply()
    }

    /**
     * 获取菜单列表
     */
    val menuList: List<MenuEntity>?
        get() {
            val menuData = sp.getString(Constant.MENU_LIST, "")
            return if (TextUtils.isEmpty(menuData)) {
                null
            } else {
                val gson = Gson()
                val listType = object : TypeToken<List<MenuEntity>>() {}.type
                // An empty stored array "[]" gives an empty list, while a missing key gives null.
                gson.fromJson<List<MenuEntity>>(menuData, listType)
            }
        }

    /**
     * 存储菜单列表
     */
    fun putMenuList(logList: List<MenuEntity>?) {
        val editor = sp.edit()
        val gson = Gson()
        // This follows putLogList: a null list is stored as "null" and menuList then returns null.
        val json = gson.toJson(logList)
        editor.putString(Constant.MENU_LIST, json)
        editor.apply()
    }
}
