/*
 * A Serializable record for one photo folder, holding its path, name, selection flag and Photo
 * list.
 */
package com.sellario.easyliao.view.photo

import java.io.Serializable

class PhotoFolder : Serializable {
    /**
     * 当前文件夹的路径
     */
    var dirPath: String? = null
    var name: String? = null

    var isSelected: Boolean = false

    /**
     * 文件夹中的照片列表
     */
    var photoList: MutableList<Photo>? = null
}
