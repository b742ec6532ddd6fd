/*
 * Both server calls and both Bitmap extensions share one text form of a picture: uploadImageFile
 * and encodeImage emit Base64 with NO_WRAP, and decodeImage reads with DEFAULT, which also accepts
 * wrapped input, so either output turns back into a Bitmap.
 */
package com.belravel.nba.mobile.home.recycler.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.belravel.common.android.util.KeyValuePair
import com.belravel.nba.mobile.accounts.api.ProfileSegmentMethod
import com.belravel.nba.mobile.accounts.api.base.SSOMethod
import java.io.ByteArrayOutputStream
import java.io.File

/*
 * The profile photo calls of the sign-on server (UserProfileImageUpdateHelper) and the Base64 form
 * of a picture.
 */

/** Uploads the picture file ({"image": Base64}) to the segment's profile images; the URL the server gives it, or null. */
fun uploadImageFile(segment: String?, file: File?): String? {
    // A null or absent file returns null before any request is made.
    if (file == null || !file.exists()) return null
    // NO_WRAP keeps the Base64 on one line, and the whole file is read into memory first.
    val body = mapOf("image" to Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
    // A null segment leaves the path ending at "/sso/image/". The result is null when there is no
    // resource, or when image_url is absent or not a String.
    return SSOMethod("/sso/image/" + (segment ?: ""), body, HashMap::class.java).execute().resource?.get("image_url") as? String
}

/** Writes the fields into the profile segment; the profile values the server answers with, or null when it refuses. */
fun saveProfileImageFields(segment: String?, fields: ArrayList<KeyValuePair<*>>?): Any? =
    ProfileSegmentMethod(segment ?: "", fields.orEmpty().associate { it.key to (it.value?.toString() ?: "") }).execute().resource

/** The picture as Base64 of its JPEG. */
fun Bitmap?.encodeImage(): String? {
    if (this == null) return null
    val out = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 100, out)
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}

/** The picture whose Base64 this is. */
fun String?.decodeImage(): Bitmap? {
    if (this.isNullOrEmpty()) return null
    val bytes = Base64.decode(this, Base64.DEFAULT)
    // Bytes that are not a decodable image make decodeByteArray return null.
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
