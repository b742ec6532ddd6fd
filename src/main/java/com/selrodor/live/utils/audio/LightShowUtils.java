/*
 * Helpers for a light show that plays cues on screen and through audio. They show a picture from a
 * bundled resource or through the Fresco pipeline, fade views in or out, run background-color
 * animations, play a track from a resource or a downloaded file, vibrate, and build an alert
 * dialog. showColor goes through applyColorShow, which either starts a new ColorAnimations handle
 * or, when one is already running on the view's tag, tells it where to stop and what to start
 * next. playMp3 picks a player source, then raises the music stream volume for the track and
 * restores it when the track completes or fails.
 */
package com.selrodor.live.utils.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.app.AlertDialog;

import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.utils.FileUtils;
import com.selrodor.live.utils.audio.ColorAnimations.AnimationConfig;
import com.selrodor.live.utils.audio.ColorAnimations.AnimationHandle;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

public class LightShowUtils {

    /**
     * A nonzero resource id means the picture is bundled and is set directly, with no visibility
     * animation. Any other value is treated as a URI string and loaded asynchronously.
     */
    public static void showImage(SimpleDraweeView imageView, String picture, Animation animation, boolean visible) {
        int resourceId = CueResourceUtils.getResourceId(imageView.getContext(), picture);
        if(resourceId != 0) {
            imageView.setImageResource(resourceId);
        } else {
            LightShowUtils.loadImage(imageView, picture, animation, visible);
        }
    }

    public static String getLocalPath(Context context, String audio) {
        // Keeps only ASCII letters, lowercased, so the file name is stable: "Intro-Song 2.mp3"
        // becomes "introsongmp" under the app's files directory.
        audio = audio.replaceAll("[^a-zA-Z]", "").toLowerCase();
        return context.getFilesDir() + "/" + audio;
    }

    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(v != null && v.hasVibrator()) {
            // VibrationEffect exists only from API 26; older devices use the deprecated
            // millisecond overload for the same 500 ms pulse.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(500);
            }
        }
    }

    private static void seekAndStart(final MediaPlayer mp, long timeToStart) {
        // timeToStart is a wall-clock timestamp in ms at which the track should have begun, so the
        // player jumps ahead by the time already passed: a track due 2000 ms ago seeks to 2000.
        int timeElapsed = (int) (System.currentTimeMillis() - timeToStart);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            // SEEK_CLOSEST_SYNC, available from API 26, lands on the sync frame nearest the
            // requested position.
            mp.seekTo(timeElapsed, MediaPlayer.SEEK_CLOSEST_SYNC);
        } else{
            mp.seekTo(timeElapsed);
        }
        mp.start();
    }

    public static void animateVisibility(final View view, Animation animation, boolean visible) {
        // With no animation, the view's visibility is left unchanged.
        if (animation == null) {
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only after the animation ends, so a fade-out stays visible
                // while it plays. Hidden uses INVISIBLE, which keeps the layout space.
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    private static void loadImage(final SimpleDraweeView holder, String picture, final Animation animation, final boolean visible) {
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                animateVisibility(holder, animation, visible);
            }
        };
        try {
            Uri myUri = Uri.parse(picture);
            Context context = holder.getContext();
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();
            ImageRequest imageRequst = ImageRequestBuilder.newBuilderWithSource(myUri)
                    .setResizeOptions(new ResizeOptions(1920, 1920))
                    .build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequst)
                    .setOldController(holder.getController())
                    .setAutoPlayAnimations(true);
            AbstractDraweeController controller = builder.setControllerListener(listener).build();
            holder.setHierarchy(hierarchy);
            holder.setController(controller);
        } catch (Exception e) {
            Log.e("LightShowUtils", "Fail to animate image: " + picture, e);
        }
    }

    public static AlertDialog createAlertDialog(Context context, final Uri showUri, LightShow lightShow) {
        String title = lightShow.getAlertTitle();
        String message = lightShow.getAlertBody();
        String action = lightShow.getAlertButtonTitle();

        // All three texts and the URI are required. If any is missing, no dialog is shown and the
        // caller gets null.
        if(title == null || message == null || action == null || showUri == null){
            return null;
        }
        // show() both displays the dialog and returns it.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(action, (dialog, which) -> {
                    // The positive button opens the show URI with whatever app handles ACTION_VIEW
                    // for it, using the context passed in.
                    Intent intent = new Intent(Intent.ACTION_VIEW, showUri);
                    context.startActivity(intent);
                }).show();
    }

    /**
     * startColor is only a fallback: a solid-color background overrides it, and on a running
     * animation a configured start color overrides both.
     */
    private static void applyColorShow(final View view, int startColor, AnimationConfig config, boolean hasPicture) {
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable instanceof ColorDrawable) {
            startColor = ((ColorDrawable) backgroundDrawable).getColor();
        }
        AnimationHandle handle = (AnimationHandle) view.getTag();
        // The view's tag holds the handle that the last start() stored there, if any.
        boolean isRunning = handle != null && handle.isRunning();
        if(isRunning) {
            if(config.startColor != null) {
                startColor = config.startColor;
            }
            final int stopAt = startColor;

            // Once the running animation reaches a stop value, continue from there in the matching direction
            handle.setListener(new AnimationHandle.ValueListener() {

                @Override
                public void onStopValueReached(int current) {
                    AnimationHandle handle;
                    if (current == stopAt) {
                        handle = ColorAnimations.buildForward(view, config, stopAt);
                    } else {
                        handle = ColorAnimations.buildReverse(view, config, stopAt);
                    }
                    handle.start(view);
                }
            });
            Log.d("LightShowUtils", "stopAt: " + toHex(startColor));
            // With a picture, the loop may halt at either end. Without one, it keeps cycling until
            // it returns to the start color.
            handle.setStopValues(hasPicture ? new int[] {startColor, config.endColor} : new int[] {startColor});
        } else {
            // Nothing is running, so a fresh forward animation starts from the resolved start
            // color.
            AnimationHandle animator = ColorAnimations.buildForward(view, config, startColor);
            animator.start(view);
        }
    }

    private static String toHex(int color) {
        // Masks off alpha and prints six hex digits: 0xFF336699 gives #336699.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static MediaPlayer playMp3(final Context context, final String track, float vol, final long playAt) {
        // A bundled resource wins over a downloaded file with the same track name.
        final int trackResourceId = CueResourceUtils.getResourceId(context, track);
        final float volume = clampVolume(vol);
        final MediaPlayer mp;
        if(trackResourceId != 0){
            mp = createMediaPlayerFromResource(context, trackResourceId, playAt);
        } else{
            // An empty or null name with no resource cannot map to a file, so nothing plays.
            if(TextUtils.isEmpty(track)){
                Log.w("LightShowUtils", "Play MP3 skipped: " + track);
                return null;
            }
            mp = LightShowUtils.createMediaPlayer(context, track, playAt);
        }
        // For a file track the override is applied before playback starts, because prepareAsync
        // starts the player from the prepared callback; a bundled track starts once created.
        if(mp != null) {
            final VolumeOverride override = new VolumeOverride(context);
            override.apply(volume);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On completion, the saved music-stream level comes back and the player is
                    // released, so the returned MediaPlayer must not be used after the track ends.
                    override.restore();
                    mp.release();
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.w("LightShowUtils", "Fail to play track: " + track + " Error code=" + what + " Extra=" + extra);
                    override.restore();
                    // Returning false lets MediaPlayer go on to call the completion listener,
                    // which releases the player and restores the volume again.
                    return false;
                }
            });
        }
        return mp;
    }

    private static MediaPlayer createMediaPlayer(Context context, final String track, final long startAt) {
        FileInputStream trackStream = null;
        try {
            final MediaPlayer mp;
            try {
                File trackFile = new File(getLocalPath(context, track));
                // The file is expected to have been saved earlier under getLocalPath. If it is
                // missing, no player is created.
                if (!trackFile.exists()) {
                    Log.w("LightShowUtils", "Fail to play track: " + track + " File is not ready");
                    return null;
                }
                mp = new MediaPlayer();
                trackStream = new FileInputStream(trackFile.getPath());
                // The player takes the descriptor here, which is why the stream can be closed in
                // finally even though playback begins later.
                mp.setDataSource(trackStream.getFD());
                // Player gain stays at full; loudness comes from the music stream level that
                // playMp3 sets.
                mp.setVolume(1.0f, 1.0f);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        seekAndStart(mp, startAt);
                    }
                });
                // Preparation runs in the background, and onPrepared seeks to the catch-up
                // position and starts.
                mp.prepareAsync();
                return mp;
            } catch (Exception e) {
                Log.w("LightShowUtils", "Fail to load media player: " + track, e);
            }
            return null;
        } finally {
            // Runs on every path, including the early return for a missing file and the exception
            // path.
            FileUtils.closeQuietly(trackStream);
        }
    }

    private static MediaPlayer createMediaPlayerFromResource(Context context, int trackResourceId, final long startAt) {
        try {
            // MediaPlayer.create returns an already prepared player, or null on failure. A null
            // then throws below and ends in the catch, which returns null.
            final MediaPlayer mp = MediaPlayer.create(context, trackResourceId);
            mp.setVolume(1.0f, 1.0f);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    seekAndStart(mp, startAt);
                }
            });
            // Starts playback right away at the catch-up position, since the player is already
            // prepared.
            seekAndStart(mp, startAt);
            return mp;
        } catch (Exception e) {
            Log.w("LightShowUtils", "Fail to load media player: " + trackResourceId, e);
            return null;
        }
    }

    // Volume is a fraction of the maximum; values outside (0, 1] fall back to the default
    private static float clampVolume(float vol) {
        // For example, 1.5 and 0 both give 0.8, while 0.5 is kept.
        if(vol > 0 && vol <= 1){
            return vol;
        }
        return 0.8f;
    }

    /**
     * Picks items[1] with probability weights[1], items[2] with weights[2], and otherwise
     * items[0]. With weights 0.2 and 0.3, a draw of 0.1 gives items[1], 0.4 gives items[2] and 0.7
     * gives items[0]. When items[2] is 0, only the first band counts. Both arrays need at least
     * three entries.
     */
    public static int pickWeightedValue(int[] items, float[] weights) {
        // Seeded from the clock, so each call draws a fresh value in [0, 1).
        float f = new Random(System.currentTimeMillis()).nextFloat();
        float weight1 = weights[1];
        float weight2 = weights[2];

        int result = items[0];
        if (weight1 == 0.0f && weight2 == 0.0f) {
            return result;
        }

        int item1 = items[1];
        int item2 = items[2];
        if (item2 == 0) {
            if (weight1 != 0.0f && f < weight1) {
                result = item1;
            }
        } else {
            if (f < weight1 + weight2) {
                if (f < weight1) {
                    result = item1;
                } else {
                    result = item2;
                }
            }
        }
        return result;
    }

    /**
     * Public entry for color cues; applyColorShow decides whether to start a new animation or
     * redirect a running one.
     */
    public static void showColor(View view, AnimationConfig config, int startColor, boolean hasPicture) {
        applyColorShow(view, startColor, config, hasPicture);
    }

    /**
     * Remembers the music-stream level from before a track so it can be put back. A value of -1
     * means nothing is saved, so restore() does nothing. Holds the application context rather than
     * the one passed in.
     */
    private static class VolumeOverride {
        private int previousVolume;
        private final Context context;

        VolumeOverride(Context context) {
            previousVolume = -1;
            this.context = context.getApplicationContext();
        }

        void apply(float volume) {
            // setVolumeFraction returns the level that was in effect before the change, or -1 when
            // there is no AudioManager.
            previousVolume = VolumeUtils.setVolumeFraction(context, AudioManager.STREAM_MUSIC, volume);
        }

        void restore() {
            if (previousVolume != -1) {
                VolumeUtils.setStreamVolume(context, AudioManager.STREAM_MUSIC, previousVolume);
            }
        }
    }
}
