/*
 * Holds one menu entry as Gson maps it from JSON. Every field is a nullable string except the
 * selected flag and childList, which nests entries of the same type so they form a tree. Because
 * it is Serializable, a whole entry, children included, can go through Java serialization.
 */
package com.sellario.easyliao.home.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MenuEntity : Serializable {

    @SerializedName("id")
    var id: String? = null
    @SerializedName("externalName")
    var externalName: String? = null
    @SerializedName("internalName")
    var internalName: String? = null
    @SerializedName("productType")
    var productType: String? = null
    @SerializedName("unIcon")
    var unIcon: String? = null
    @SerializedName("icon")
    var icon: String? = null
    @SerializedName("editIcon")
    var editIcon: String? = null
    @SerializedName("linkUrl")
    var linkUrl: String? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("userId")
    var userId: String? = null
    @SerializedName("companyId")
    var companyId: String? = null
    @SerializedName("num")
    var num: String? = null
    @SerializedName("sort")
    var sort: String? = null
    @SerializedName("status")
    var status: String? = null
    @SerializedName("isEnable")
    var isEnable: String? = null
    /**
     * The initializer runs through the no-arg constructor, so this stays false when the JSON has
     * no such key.
     */
    @SerializedName("selected")
    var selected: Boolean = false
    @SerializedName("childList")
    var childList: List<MenuEntity>? = null

    /**
     * childList prints through each child's own toString, so a deep tree produces a long nested
     * string.
     */
    override fun toString(): String {
        return "MenuEntity(id=$id, externalName=$externalName, internalName=$internalName, productType=$productType, unIcon=$unIcon, icon=$icon, editIcon=$editIcon, linkUrl=$linkUrl, type=$type, userId=$userId, companyId=$companyId, num=$num, sort=$sort, status=$status, isEnable=$isEnable, selected=$selected, childList=$childList)"
    }


}
