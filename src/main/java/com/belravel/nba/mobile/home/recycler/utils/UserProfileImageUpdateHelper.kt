/*
 * Lets the user replace a profile picture from a fragment, either by picking an existing image or
 * by taking one with the camera, and turns the returned image into a Bitmap.
 * photoSelectionOptionsPopup starts the flow. The pick branch opens a content chooser directly,
 * while the capture branch goes through requestPhotoPermissions, which opens the camera itself
 * only when both storage and camera permissions are already held. Results reach the fragment under
 * the companion request codes, and consumeUpdatedImage turns a returned Intent into a Bitmap. A
 * camera thumbnail is written to a cache file and reread with sampling and EXIF rotation, while a
 * picked content Uri is decoded at full size and scaled down to MAX_IMAGE_WIDTH.
 */
package com.belravel.nba.mobile.home.recycler.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.KeyValuePair

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserProfileImageUpdateHelper {

    companion object {
        private const val TAG = "User Profile Image Helper"

        /**
         * Defines the max width for the image that is selected by the user
         */
        private const val MAX_IMAGE_WIDTH = 160

        /**
         * Android hands these codes back with each activity or permission result, so the fragment
         * can tell which request answered; each value is distinct.
         */
        const val REQUEST_PICK_USER_PHOTO = 2
        const val REQUEST_IMAGE_CAPTURE = 3
        const val REQUEST_PERMISSION_CAMERA = 4
        const val REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 5
    }

    /**
     * Shows a dialog offering to pick an existing photo or capture a new one
     */
    fun photoSelectionOptionsPopup(fragment: Fragment) {
        val alertOptionDialog = AlertDialog.Builder(fragment.activity)
        alertOptionDialog.setTitle("Select Picture")
        alertOptionDialog.setMessage("Choose one of the following options to change your profile picture")
        alertOptionDialog.setPositiveButton(
            "Pick Photo",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    pickUserPhoto(fragment)
                }
            })
        // Capture Photo checks permissions first instead of opening the camera, unlike Pick Photo,
        // which needs no runtime permission.
        alertOptionDialog.setNeutralButton(
            "Capture Photo",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    requestPhotoPermissions(fragment)
                }
            }
        )
        alertOptionDialog.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        // If the fragment has no activity at this moment, the safe call skips runOnUiThread and no
        // dialog appears.
        fragment.activity?.runOnUiThread { alertOptionDialog.show() }
    }


    private fun pickUserPhoto(fragment: Fragment) {
        // A chooser over ACTION_GET_CONTENT with an image MIME filter lets any installed app
        // supply the picture, and the chosen content Uri comes back as the result Intent's data.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        fragment.startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            REQUEST_PICK_USER_PHOTO
        )
    }

    fun captureUserPhoto(fragment: Fragment) {
        // Without an EXTRA_OUTPUT target the camera app returns a small thumbnail in the extras
        // under "data", which is the null-data branch of consumeUpdatedImage. When no app handles
        // the intent, or the fragment is detached, nothing is launched and no error is reported.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        fragment.context?.let {
            if (takePictureIntent.resolveActivity(it.packageManager) != null) {
                fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            }
        }
    }

    fun requestPhotoPermissions(fragment: Fragment) {
        // Returning early for a detached fragment keeps the non-null assertions below from
        // failing.
        if (fragment.context == null || fragment.activity == null) {
            return
        }
        // When both permissions are already held, the camera opens at once and no request is made.
        if (ContextCompat.checkSelfPermission(
                fragment.context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                fragment.context!!, Manifest.permission.CAMERA
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            captureUserPhoto(fragment)
            return
        }
        val missingPermissions = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(
                fragment.context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Missing permissions are requested together in one call; the request code is the
            // storage code when storage is among them, otherwise the camera code.
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(
                fragment.context!!,
                Manifest.permission.CAMERA
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            missingPermissions.add(Manifest.permission.CAMERA)
        }
        // This method does not open the camera after asking; the answer arrives at the fragment
        // under the chosen request code.
        fragment.requestPermissions(
            missingPermissions.toTypedArray(),
            if (missingPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE
            else
                REQUEST_PERMISSION_CAMERA
        )
    }

    /**
     * Process and compress if required for consumption
     */
    fun consumeUpdatedImage(imageData: Intent, activity: Activity): Bitmap? {
        try {
            // A null data Uri is treated as the camera-thumbnail case. Any failure, including a
            // missing "data" extra that makes the cast throw, is logged and ends in a null result.
            return if (imageData.data == null) {
                val javaBitmap = imageData.extras?.get("data") as Bitmap
                val context: Context = activity
                // Writing the thumbnail to a file and rereading it through a file Uri sends it
                // through the same sampling and EXIF-rotation path.
                val photoUri = Uri.fromFile(convertBitmapToFile(activity, javaBitmap))
                handleSamplingAndRotationBitmap(context, photoUri)
            } else {
                val `is` =
                    activity.contentResolver.openAssetFileDescriptor(imageData.data!!, "r")!!
                        .createInputStream()
                // A picked image is decoded at full resolution and then narrowed by
                // compressUserPhoto; this path applies no EXIF rotation.
                compressUserPhoto(decodeFileStream(`is`))
            }
        } catch (e: Exception) {
            DLog.e("H15 card : Error loading selected image ", e)
        }
        return null
    }

    /**
     * Encodes the Bitmap to a String on the IO dispatcher
     */
    suspend fun getEncodedImage(bitmapImage: Bitmap?): String? {
        return withContext(Dispatchers.IO) {
            bitmapImage.encodeImage()
        }
    }

    /**
     * Decodes the String to a Bitmap on the IO dispatcher
     */
    suspend fun getDecodedImage(encodedImage: String?): Bitmap? {
        return withContext(Dispatchers.IO) {
            encodedImage.decodeImage()
        }
    }

    /**
     * If required compresses a bitmap to predefined max width {@see MAX_IMAGE_WIDTH}
     */
    private fun compressUserPhoto(bm: Bitmap?): Bitmap? {
        if (bm == null) return null
        // Bitmaps narrower than the limit are returned untouched, so small images are never
        // upscaled.
        if (bm.width < MAX_IMAGE_WIDTH) {
            return bm
        }
        // Width here is at least MAX_IMAGE_WIDTH, so size always equals it, and a width of exactly
        // 160 yields a same-size copy. The height uses integer division: 500x333 becomes 160x106.
        val size = Math.min(bm.width, MAX_IMAGE_WIDTH)
        // The width becomes MAX_IMAGE_WIDTH and the height keeps the picture's proportions.
        // Example: 640x480 becomes 160x120.
        return Bitmap.createScaledBitmap(bm, size, bm.height * size / bm.width, false)
    }

    /**
     * Decodes the file at [path] using the given sample size
     */
    private fun decodeFile(path: String, scale: Int): Bitmap {
        val dbo = BitmapFactory.Options()
        // A sample size of N makes the decoder return about 1/N of the width and height.
        dbo.inSampleSize = scale
        return BitmapFactory.decodeFile(path, dbo)
    }

    /**
     * Scale is 1
     */
    private fun decodeFileStream(`in`: FileInputStream): Bitmap? {
        var bm: Bitmap? = null
        val bmo = BitmapFactory.Options()
        // Sample size 1 decodes every pixel; closing the stream is left to the caller.
        bmo.inSampleSize = 1
        bm = BitmapFactory.decodeStream(`in`, null, bmo)
        return bm
    }


    /**
     * Decodes a given Base64 String to a Bitmap
     */
    fun decodeBitmap(encodedImage: String): Bitmap {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, and bytes that are
        // not an image make decodeByteArray return null.
        val imageBytes = Base64.decode(encodedImage, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    private fun handleSamplingAndRotationBitmap(context: Context?, selectedImage: Uri): Bitmap? {
        if (context == null) return null
        return try {
            val options = BitmapFactory.Options()
            // The first pass only fills outWidth and outHeight without allocating pixels. It
            // consumes the stream, which is why that stream is closed and a fresh one is opened
            // for the real decode.
            options.inJustDecodeBounds = true
            var imageStream: InputStream? =
                context.contentResolver.openInputStream(selectedImage)
            BitmapFactory.decodeStream(imageStream, null, options)
            imageStream?.close()
            options.inSampleSize =
                calculateInSampleSize(options, 1024, 1024)
            options.inJustDecodeBounds = false
            imageStream = context.contentResolver.openInputStream(selectedImage)
            val img =
                BitmapFactory.decodeStream(imageStream, null, options)
            // The decoded Bitmap carries no orientation, so EXIF is read again from the same Uri.
            return rotateImageIfRequired(
                context,
                img,
                selectedImage
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height: Int = options.outHeight
        val width: Int = options.outWidth
        var inSampleSize = 1
        // Images within 1024 in both dimensions keep a factor of 1. Otherwise the smaller rounded
        // ratio comes first. Example: for 4000x3000 the ratios are 3 and 4, so 3 is chosen, and
        // 12,000,000 / 9 is about 1,333,333, under the 2,097,152 cap.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            val heightRatio = (height.toFloat() / reqHeight.toFloat()).roundToInt()
            val widthRatio = (width.toFloat() / reqWidth.toFloat()).roundToInt()


            // Choose the smallest ratio as inSampleSize value
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio

            // Images with an unusual aspect ratio may still have too many pixels,
            // so keep increasing the sample size until the total pixel count
            // fits within twice the requested pixel count.
            val totalPixels = width * height.toFloat()

            // max fixed size by the 2x the amount of pixels we can have
            val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()
            // Example: 8000x1000 starts at min(1, 8) = 1. Since 8,000,000 exceeds the cap, the
            // factor rises to 2, where 2,000,000 fits. The result need not be a power of two.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++
            }
        }
        return inSampleSize
    }

    private fun rotateImageIfRequired(
        context: Context?,
        img: Bitmap?,
        selectedImage: Uri
    ): Bitmap? {
        return try {
            // If the Uri cannot be opened, the let block is skipped and null is returned even
            // though img was decoded.
            context?.contentResolver?.openInputStream(selectedImage)?.let {
                // ExifInterface(InputStream) exists only from API 24, so older devices read EXIF
                // from the Uri's path, which suits the file Uri built in consumeUpdatedImage. A
                // null path fails the assertion, and the catch returns null.
                val ei: ExifInterface = if (Build.VERSION.SDK_INT > 23) ExifInterface(it) else {
                    selectedImage.path?.let { path ->
                        ExifInterface(path)
                    }!!
                }
                // A missing tag defaults to ORIENTATION_NORMAL and falls into the else branch, as
                // do flipped and transposed values, so those images come back unrotated.
                when (ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )) {
                    ExifInterface.ORIENTATION_ROTATE_90 ->
                        rotateImage(img, 90)

                    ExifInterface.ORIENTATION_ROTATE_180 ->
                        rotateImage(img, 180)

                    ExifInterface.ORIENTATION_ROTATE_270 ->
                        rotateImage(img, 270)

                    ExifInterface.ORIENTATION_UNDEFINED ->
                        rotateImage(img, 90)

                    else ->
                        img
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun rotateImage(img: Bitmap?, degree: Int): Bitmap? {
        if (img == null) {
            return null
        }
        val matrix = Matrix()
        // createBitmap computes the rotated bounds, so a 90 or 270 degree turn swaps width and
        // height. The source is recycled afterwards, so callers must not touch img again.
        matrix.postRotate(degree.toFloat())
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        img.recycle()
        return rotatedImg
    }

    fun convertBitmapToFile(context: Context, bitmap: Bitmap): File {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The file name is fixed, so every call overwrites the same cache file. createNewFile does
        // nothing when the file exists, and FileOutputStream truncates it before writing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val bitmapdata = byteArrayOutputStream.toByteArray()
        val file = File(context.cacheDir, "profile_image_file.jpg")
        file.createNewFile()
        val fos = FileOutputStream(file)
        fos.write(bitmapdata)
        fos.flush()
        fos.close()
        return file
    }


    suspend fun uploadImage(imageFile: File?, segment: String?): String? {
        return withContext(Dispatchers.IO) {
            // The wrapped function takes segment first, the reverse of this method's parameter
            // order.
            uploadImageFile(segment, imageFile)
        }
    }

    suspend fun saveProfileImage(mProfileImageFields: ArrayList<KeyValuePair<*>>?, segment: String?): Any? {
        return withContext(Dispatchers.IO) {
            // Same pattern as uploadImage: segment goes first, and the call runs on the IO
            // dispatcher with its result returned untyped as Any?.
            saveProfileImageFields(segment, mProfileImageFields)
        }
    }
}
