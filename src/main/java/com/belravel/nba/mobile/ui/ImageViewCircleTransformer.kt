/*
 * A Picasso transformation: Picasso hands in the loaded bitmap and caches the result under key(),
 * so every use of this class shares one cache key.
 */
package com.belravel.nba.mobile.ui

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Crops an image to the circle inside its centred square (a head shot shown round). */
class ImageViewCircleTransformer : Transformation {
    override fun transform(source: Bitmap): Bitmap? {
        val size = minOf(source.width, source.height)
        // A 400×300 source gives size 300 and a crop starting at x=50, y=0.
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        val output = Bitmap.createBitmap(size, size, source.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        // createBitmap can return the source itself when the crop covers all of it, so only a
        // separate crop is recycled here; Picasso expects the source to be recycled when a new
        // bitmap is returned.
        if (square != source) square.recycle()
        source.recycle()
        return output
    }

    override fun key(): String = "circle"
}
