/*
 * Carries a photo's path, id and degree as a Parcelable whose parceling code Parcelize generates.
 */
package com.sellario.easyliao.view.photo

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Photo(
    var path: String?,
    var id: Int,
    var degree: Int
) : Parcelable
