/*
 * Moves a selfie from capture to hand-off. createImageResult stores the camera's JPEG in the cache
 * along with its rotation, and resizeImage turns that file into an upright, cropped and framed
 * JPEG. saveImage or shareImage then pass the framed file on, reading Uri.getPath as a file path,
 * so they need file URIs like the ones made here. The three file steps return null on failure
 * instead of throwing.
 */
package com.selrodor.live.utils.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Selfie photos: the captured JPEG kept in the cache, and the framed copy that is saved or shared.
 */
public class MediaUtils {

    /**
     * Pairs the cached capture's URI with its rotation in degrees, the two inputs that resizeImage
     * expects.
     */
    public static class ImageResult {
        public final Uri uri;
        public final int rotation;

        ImageResult(Uri uri, int rotation) {
            this.uri = uri;
            this.rotation = rotation;
        }
    }

    /**
     * Writes the JPEG bytes of a capture to the cache; null if that fails.
     */
    public static ImageResult createImageResult(Context context, byte[] bytes, int rotation) {
        // The name is fixed, so each capture overwrites the previous one.
        File file = new File(context.getCacheDir(), "cue_selfie.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return null;
        }
        return new ImageResult(Uri.fromFile(file), rotation);
    }

    /**
     * Rotates the photo upright, crops it to aspectX:aspectY in the middle, draws the bundled
     * overlay (if the overlay is one) on top and writes the result as a JPEG; null if it fails.
     */
    public static Uri resizeImage(Context context, Uri uri, String overlay, int rotation, int aspectX, int aspectY) {
        Bitmap photo;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            photo = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (photo == null) return null;
        Matrix matrix = new Matrix();
        // postRotate(360 - rotation) turns 90 into 270, which is 90 degrees counterclockwise, and
        // turns 0 into a full turn that changes nothing. A 90 or 270 turn swaps width and height.
        matrix.postRotate(360 - rotation);
        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        // Finds the largest centered area with the requested ratio, multiplying before dividing to
        // keep integer precision. For 1080x1920 at 4:3, width is min(1080, 2560) = 1080 and height
        // is 810. aspectX and aspectY must not be 0.
        int width = Math.min(photo.getWidth(), photo.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        // The offsets center the crop, 555 px from the top in that example. The copy is mutable
        // because a Canvas can only draw into a mutable bitmap.
        Bitmap framed = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2,
                (photo.getHeight() - height) / 2, width, height).copy(Bitmap.Config.ARGB_8888, true);
        // A null overlay, or a name that resolves to 0, leaves the crop without a frame.
        int overlayId = overlay == null ? 0 : CueResourceUtils.getResourceId(context, overlay);
        if (overlayId != 0) {
            Drawable drawable = context.getResources().getDrawable(overlayId, null);
            // The overlay is stretched over the whole crop, whatever its own size.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(framed));
        }
        // The name carries a timestamp, so framed copies overwrite neither each other nor the
        // capture.
        File file = new File(context.getCacheDir(), "cue_selfie_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            framed.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Puts the picture in the gallery with its title and description; null if that fails.
     */
    public static Uri saveImage(Context context, Uri picture, String title, String description) {
        try {
            // insertImage reads the file at this path; when the insert fails it returns a null
            // string, which becomes null here.
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), picture.getPath(), title, description);
            return url == null ? null : Uri.parse(url);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Offers the picture to the apps that share images (through CUEFileProvider) and returns the
     * shared content URI; the chooser's result comes back to the fragment with requestCode.
     */
    public static Uri shareImage(Fragment fragment, Uri picture, String title, String text, int requestCode) {
        Context context = fragment.requireContext();
        // The authority must match the FileProvider declared for this package, and the file must
        // lie under one of its configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri shared = FileProvider.getUriForFile(context, context.getPackageName() + ".cuefileprovider",
                new File(picture.getPath()));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, shared)
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(Intent.createChooser(intent, title), requestCode);
        return shared;
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openImage(Context context, Uri picture) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(picture, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
