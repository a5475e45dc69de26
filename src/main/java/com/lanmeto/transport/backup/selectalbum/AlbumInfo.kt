/*
 * Describes a selectable album: its name, an optional cover image path, a selection flag that
 * starts false, and a picture list that starts empty.
 */
package com.lanmeto.transport.backup.selectalbum

import com.lanmeto.libcommon.bean.upload.ANPictureInfo

/**
 * The generated equals and hashCode compare only cover path and name, not selection state or
 * pictures.
 */
data class AlbumInfo(
    var coverImagePath: String?,
    var name: String
) {
    /**
     * 是否被选中
     */
    var isSelected: Boolean = false

    /**
     * 照片列表
     */
    val pictureInfos = ArrayList<ANPictureInfo>()
}
