/*
 * Builds watermark text for chats, images, files and general use from the signed-in user's name,
 * id or phone held by ConnectApplication, plus the platform name string resource. The chat, image
 * and file variants first check the matching switch on UserAppAccessBean and return an empty
 * string when it is off. getWaterMark and getWaterMarkOrg have no such check. The chat variants
 * ask SidManager for the session type and name the peer only in contact sessions with a non-empty
 * peer id.
 */
package com.drarezo.decorate

import android.text.TextUtils

import com.branoro.ConnectApplication
import com.branoro.bean.UserAppAccessBean
import com.branoro.im.sdk.MIMClient
import com.branoro.im.sdk.manager.SidManager
import com.branoro.im.sdk.type.SidType
import com.yonghui.zsyh.R

/**
 * 根据会话类型和会话ID获取群聊以及单聊的水印
 */
fun getChatWaterMarkBySid(sid: String, toName: String, toId: String): String {
    if (!UserAppAccessBean.getInstance().hasBGWaterMark()) return ""
    val manager = MIMClient.getManager<SidManager>(SidManager::class.java)
    val sidType = manager.getType(sid)
    val myId = ConnectApplication.getInstance().lastUid
    val myName = ConnectApplication.getInstance().lastName
    val platformName = ConnectApplication.getInstance().getString(R.string.connect)
    // Contact session with toId "42" gives "myName(myId) to toName(42) platformName". Any other
    // session type, or an empty toId, leaves out the peer part.
    return if (sidType == SidType.CONTACT && !TextUtils.isEmpty(toId)) {
        "$myName($myId) to $toName($toId) $platformName"
    } else {
        "$myName($myId) $platformName"
    }
}

fun getChatWaterMarkBySid(sid: String?, toName: String?, toId: String?, toPhone: String?): String {
    if (!UserAppAccessBean.getInstance().hasBGWaterMark()) return ""
    val manager = MIMClient.getManager<SidManager>(SidManager::class.java)
    val sidType = manager.getType(sid)
    val myId = ConnectApplication.getInstance().lastUid
    val myName = ConnectApplication.getInstance().lastName
    val platformName = ConnectApplication.getInstance().getString(R.string.connect)
    val myPhone = ConnectApplication.getInstance().phone
    // A phone longer than four characters gives its last four digits with no brackets, so
    // "123456789" becomes "6789". An empty or shorter phone falls back to "(myId)".
    val myTag = if (TextUtils.isEmpty(myPhone) || myPhone.length <= 4) "($myId)" else myPhone.substring(myPhone.length - 4, myPhone.length)
    // Same rule for the peer. The !! cannot fail, because isEmpty returned false, so toPhone is
    // non-null here.
    val toTag = if (TextUtils.isEmpty(toPhone) || toPhone!!.length <= 4) "($toId)" else toPhone.substring(toPhone.length - 4, toPhone.length)
    return if (sidType == SidType.CONTACT && !TextUtils.isEmpty(toId)) {
        "$myName$myTag to $toName$toTag $platformName"
    } else {
        "$myName$myTag $platformName"
    }
}


/**
 * 获取图片水印
 */
fun getImageWaterMark(): String {
    // Image watermark always uses the bracketed id and never the phone suffix.
    if (!UserAppAccessBean.getInstance().hasImageWaterMark()) return ""
    val myId = ConnectApplication.getInstance().lastUid
    val myName = ConnectApplication.getInstance().lastName
    val platformName = ConnectApplication.getInstance().getString(R.string.connect)
    return "$myName($myId) $platformName"
}

/**
 * 获取文件水印
 */
fun getFileWaterMark(): String {
    if (!UserAppAccessBean.getInstance().hasDocWaterMark()) return ""
    val myId = ConnectApplication.getInstance().lastUid
    val myName = ConnectApplication.getInstance().lastName
    val platformName = ConnectApplication.getInstance().getString(R.string.connect)
    return "$myName($myId) $platformName"
}

/**
 * 获取当前用户的水印，有手机号时使用手机尾号
 */
fun getWaterMark(): String {
    val myName = ConnectApplication.getInstance().lastName
    val myPhone = ConnectApplication.getInstance().phone
    val myId = ConnectApplication.getInstance().lastUid
    val email = ConnectApplication.getInstance().mail
    val platformName = ConnectApplication.getInstance().getString(R.string.connect)
    // "123456789" gives "myName6789 platformName", with the suffix joined straight to the name. A
    // null, empty or four-character phone gives "myName(myId) platformName".
    return if (!TextUtils.isEmpty(myPhone) && myPhone != null && myPhone.length > 4) {
        val suffix = myPhone.substring(myPhone.length - 4, myPhone.length)
        "$myName$suffix $platformName"
    } else {
        "$myName($myId) $platformName"
    }
}

/**
 * Like getWaterMark, but keeps the bracketed id and adds the phone suffix after it, e.g.
 * "myName(myId)6789 platformName".
 */
fun getWaterMarkOrg(): String {
    val myName = ConnectApplication.getInstance().lastName
    val myPhone = ConnectApplication.getInstance().phone
    val myId = ConnectApplication.getInstance().lastUid
    val platformName = ConnectApplication.getInstance().getString(R.string.connect)
    return if (!TextUtils.isEmpty(myPhone) && myPhone != null && myPhone.length > 4) {
        val suffix = myPhone.substring(myPhone.length - 4, myPhone.length)
        "$myName($myId)$suffix $platformName"
    } else {
        "$myName($myId) $platformName"
    }
}
