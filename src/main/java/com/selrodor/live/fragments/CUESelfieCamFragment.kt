/*
 * Runs a timed selfie capture started by a matching tone: a matching selfie-cam entry shows a
 * countdown, the camera fires when it ends, and the photo moves into an edit screen with a
 * swipeable filter overlay and save, share and retake actions. The camera result, the save or
 * share request and the share result each go through MediaViewModel and come back through a
 * LiveData observer, so each step continues asynchronously in an observer, not in the caller. The
 * capture flow runs startSelfieCam, the pending runnable, startCountDown, takePicture,
 * onPictureTaken, mPhotoObserver, onPhotoReady and transitToEditMode, then inflateFiltersLayout.
 * selfiePhoto is the shared flag that blocks a second capture and gates save and share;
 * mSelfieCam, mLastUsedSource and mForwardingEnabled carry state between the edit actions and the
 * later onResume.
 */
package com.selrodor.live.fragments

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.selrodor.live.R
import com.selrodor.live.SelfieCamListener
import com.selrodor.live.analytics.event.AnalyticsEvent
import com.selrodor.live.analytics.ErrorReporter
import com.selrodor.live.camera.CameraController
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.selfiecam.Filter
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.LiveDataUtils
import com.selrodor.live.utils.audio.CueResourceUtils
import com.selrodor.live.utils.audio.CueTriggerUtils
import com.selrodor.live.utils.audio.MediaUtils
import com.selrodor.live.utils.audio.MediaUtils.ImageResult
import com.selrodor.live.view.AutoFitTextureView
import com.selrodor.live.viewmodel.MediaViewModel
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.TimeUnit

class CUESelfieCamFragment : CameraFragment(), CameraController.CameraCallback,
    ShareOptionsDialogFragment.OnShareOptionSelectionListener {

    companion object {

        private const val TAG = "CUESelfieCamFragment"

        /**
         * Request code passed to Fragment.requestPermissions when the storage permission is asked
         * from the system directly.
         */
        private const val REQUEST_PERMISSIONS = 4
        private const val REQUEST_SHARE = 5

        /**
         * Durations in milliseconds: the shutter flash fade, the countdown before a retake, and
         * the tick period of the visible countdown.
         */
        private const val SHUTTER_ANIMATION_DURATION = 1000
        private const val RETAKE_PREPARE_DURATION = 5000
        private const val COUNT_DOWN_INTERVAL = 25

        /**
         * The preview is sized to a 4:5 width-to-height ratio through
         * AutoFitTextureView.setAspectRatio.
         */
        private const val CAMERA_ASPECT_RATION_WIDTH = 4
        private const val CAMERA_ASPECT_RATION_HEIGHT = 5

        private const val SHARE_OPTION_DIALOG_TAG = "tag:share_options"

        /**
         * Compile-time switch; every Log call in this class sits behind it, so with false none of
         * them run.
         */
        private const val DEBUG = false

        private val SAVE_PERMISSIONS: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        private const val TRANSITION_DURATION: Long = 300 // Milliseconds

        /**
         * Tags carried as the first element of the pair submitted to the view model, so
         * mPictureObserver can tell a save request from a share request.
         */
        private const val PICTURE_TYPE_SHARE = "share";
        private const val PICTURE_TYPE_SAVE = "save";

        /**
         * The tone travels in the fragment arguments, which the framework keeps when the fragment
         * is recreated.
         */
        @JvmStatic
        fun newInstance(tone: CUETone): CUESelfieCamFragment {
            val args = Bundle(1)
            args.putParcelable("cue:tone", tone)

            val fragment = CUESelfieCamFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Converts milliseconds to seconds with one decimal in the default locale, e.g. 2540 ms
         * gives 2540 / 1000 = 2.54, shown as "2.5".
         */
        private fun formatSeconds(timeLeft: Long): String {
            return String.format("%.1f", timeLeft / TimeUnit.SECONDS.toMillis(1).toFloat())
        }
    }

    private lateinit var mCameraLayout: View
    private lateinit var cameraView: AutoFitTextureView
    private lateinit var mTitleView: TextView
    private lateinit var mCountDownView: TextView
    private lateinit var shutterView: View
    private lateinit var mBottomImageView: SimpleDraweeView

    /**
     * The filters layout is inflated lazily from this stub, and mFiltersLayout stays null until
     * then; transitToEditMode and inflateFiltersLayout use that null as their "not yet inflated"
     * test.
     */
    private lateinit var mFiltersStub: ViewStub
    private var mFiltersLayout: View? = null
    private lateinit var selfieImage: SimpleDraweeView
    private lateinit var filterImage: SimpleDraweeView
    private lateinit var filtersList: RecyclerView

    private lateinit var filtersSnapHelper: SnapHelper

    /**
     * Save, retake and share controls, filled once when the filters layout is inflated; they are
     * disabled during a retake and enabled again when the next photo arrives.
     */
    private val filterLayoutControls: MutableList<View> = ArrayList(5)

    /**
     * All countdown runnables are posted here so they run on the UI thread next to the views they
     * change.
     */
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())

    private lateinit var mSelfieCamViewModel: MediaViewModel

    private var mListener: SelfieCamListener? = null

    private var mCountDownTimer: CountDownTimer? = null

    /**
     * Delayed start of the countdown, kept so onStop can cancel it and onStart can post it again;
     * the runnable clears it when it runs.
     */
    private var mPendingCountDown: Runnable? = null

    /**
     * mLeftToShare is set when the fragment stops, for example when a share chooser covers it;
     * mForwardingEnabled is set once a share result comes back; onResume forwards only when both
     * are true.
     */
    private var mLeftToShare = false
    private var mForwardingEnabled = false
    private var mShareText: String? = null

    private lateinit var filtersAdapter: FiltersAdapter

    /**
     * Source of the filter overlay now shown; onFilterSelected uses it to skip reloading the same
     * filter, and save and share send it along with the photo.
     */
    private var mLastUsedSource: String? = null

    private var mResult: Uri? = null;

    /**
     * Photo now in the edit screen; null means no photo yet, which lets takePicture capture and
     * makes save and share do nothing.
     */
    private var selfiePhoto: ImageResult? = null

    private lateinit var mRootContainer: View

    private var mSelfieCam: SelfieCam? = null

    /**
     * Receives the processed camera image from submitImage and hands it to onPhotoReady; null
     * values are ignored.
     */
    private val mPhotoObserver = Observer<ImageResult?> { photo: ImageResult? ->
        if (photo == null) {
            return@Observer
        }
        onPhotoReady(photo)
    }

    /**
     * Receives the text sent by shareVia; a non-null value while an activity is attached arms
     * forwarding for the next onResume.
     */
    private val mShareObserver = Observer<String?> { uri: String? ->
        if (uri == null) {
            return@Observer
        }
        activity ?: return@Observer

        mForwardingEnabled = true
    }

    /**
     * Handles the picture the view model produced for a save or share request; the first element
     * picks the branch, and a missing type or picture is reported and dropped.
     */
    private val mPictureObserver = Observer<Pair<String, Uri>?> { result: Pair<String, Uri>? ->
        if (result == null) {
            return@Observer
        }
        val activity = activity ?: return@Observer

        if(result.first == null) {
            ErrorReporter.report(requireContext(), "Selfiecam: No type is defined");
            return@Observer
        }

        if(result.second == null) {
            ErrorReporter.report(requireContext(), "Selfiecam: No picture created");
            return@Observer
        }

        // Demo tones share straight away; other tones first show the share-options dialog, which
        // answers through onShareOptionSelected. commitAllowingStateLoss lets the dialog be added
        // even if state was already saved.
        if(result.first == PICTURE_TYPE_SHARE) {
            if(tone.isDemo) {
                shareVia(result.second!!)
            } else {
                childFragmentManager.beginTransaction()
                    .add(ShareOptionsDialogFragment.Factory.newInstance(result.second!!, mShareText), SHARE_OPTION_DIALOG_TAG)
                    .commitAllowingStateLoss()
            }
        } else if(result.first == PICTURE_TYPE_SAVE) {
            // The saved result is kept in mResult and drives the snackbar, which shows an error
            // when saving returned null.
            mResult = MediaUtils.saveImage(activity, result.second!!, "", mSelfieCam?.shareText);

            displayPictureSavedMessage(mResult);
        }
    }

    /**
     * Hooks read by CameraFragment to configure the camera; this screen asks for autofocus,
     * capture and a tone.
     */
    protected override fun hasAutoFocus(): Boolean {
        return true
    }

    protected override fun getCameraType(): Int {
        return 1
    }

    protected override fun isCaptureEnabled(): Boolean {
        return true;
    }

    protected override fun isToneRequired(): Boolean = true

    override fun isRunning(): Boolean {
        return false;
    }

    /**
     * Only finds views here; the filter carousel views come later from the stub in
     * inflateFiltersLayout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cue_fragment_selfie_cam, container, false)
        mRootContainer = view

        mCameraLayout = view.findViewById(R.id.selfie_cam_camera_layout)
        mTitleView = view.findViewById(R.id.selfie_cam_title_view)
        cameraView = view.findViewById(R.id.cue_texture_view)
        mCountDownView = view.findViewById(R.id.selfie_cam_count_down_view)
        mBottomImageView = view.findViewById(R.id.selfie_cam_bottom_image_view)

        mFiltersStub = view.findViewById(R.id.selfie_cam_filters_stub)
        filterImage = view.findViewById(R.id.selfie_cam_filters_image)
        selfieImage = view.findViewById(R.id.selfie_cam_image)

        shutterView = view.findViewById(R.id.selfie_cam_shutter_view)

        // FIT_CENTER keeps the whole bottom image visible inside its view.
        mBottomImageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
        cameraView.setAspectRatio(CAMERA_ASPECT_RATION_WIDTH, CAMERA_ASPECT_RATION_HEIGHT)

        return view;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model is scoped to this fragment, and each LiveData gets its matching observer
        // so results reach the callbacks above.
        mSelfieCamViewModel = ViewModelProvider(this).get<MediaViewModel>(MediaViewModel::class.java)
        LiveDataUtils.reObserve<ImageResult?>(mSelfieCamViewModel.imageResult, this, mPhotoObserver)
        LiveDataUtils.reObserve<Pair<String, Uri>?>(mSelfieCamViewModel.pairResult, this, mPictureObserver)
        LiveDataUtils.reObserve<String?>(mSelfieCamViewModel.textResult, this, mShareObserver)
    }

    override fun onResume() {
        super.onResume()

        // The result is ignored here; a missing permission only triggers the permission UI, and
        // onCUEDataUpdate checks again before starting.
        checkShouldShowPermissionsFragment(CAPTURE_PERMISSIONS, false)

        // Forwarding happens only on the resume that follows leaving the screen after a share
        // result; mLeftToShare is cleared afterwards either way, so a later resume does not
        // forward again.
        if (mLeftToShare && mForwardingEnabled && mSelfieCam != null) {
            forwardTo()
        }

        mLeftToShare = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is SelfieCamListener) {
            mListener = context
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    /**
     * Starts the selfie cam for the first configured entry that matches the current tone; entries
     * after the first match are ignored because of the break.
     */
    override fun onCUEDataUpdate(cueData: CUEData) {
        super.onCUEDataUpdate(cueData)

        val selfieCams = cueData.services?.selfieCams
        if (selfieCams == null) return

        // Without camera permission the tone is not acted on; the permission UI is shown instead.
        if (!checkShouldShowPermissionsFragment(CAPTURE_PERMISSIONS, false)) {
            return
        }

        mShareText = cueData.shareToVideoboardText

        val tone = tone
        val status = tone.trigger

        for (tt in selfieCams) {
            if (!CueTriggerUtils.matchesTone(tt, tone)) {
                continue
            }

            mListener?.onSelfieCamStarted(tone)

            // The end time is the tone's timestamp, moved back by the trigger time and forward by
            // the entry's duration; for example timestamp 10000, trigger time 2000 and duration
            // 8000 give 16000.
            val triggerTime = CueTriggerUtils.getTriggerTime(tt, status, tone.detectionLatency)
            val endTime = tone.timestamp - triggerTime + tt.duration
            startSelfieCam(tt, endTime)
            break
        }
    }

    override fun onStart() {
        super.onStart()
        // A countdown that was still waiting when the screen was left starts on return.
        mPendingCountDown?.let { mMainHandler.post(it) }
    }

    override fun onStop() {
        // Stopping cancels both a pending and a running countdown. Only a still-pending start is
        // posted again by onStart, so a countdown already running is not restarted.
        mPendingCountDown?.let { mMainHandler.removeCallbacks(it) }
        resetCountDown()
        mLeftToShare = true

        super.onStop()
    }

    /**
     * Returns true only if every permission in the array is granted. Otherwise it asks either the
     * system, through requestPermissions, or the base class's permission controller, and returns
     * false. It throws when the fragment is not attached.
     */
    private fun checkShouldShowPermissionsFragment(
        permissions: Array<String>,
        requestFromSystem: Boolean
    ): Boolean {
        val activity = getActivity() ?: throw IllegalStateException("Not attached to activity")
        var granted = true

        // Check if all the permissions needed for this screen are granted
        for (permission in permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false
                break
            }
        }

        // If any of the permissions are not granted, show the permissions request UI
        if (!granted) {
            if (requestFromSystem) {
                requestPermissions(permissions, REQUEST_PERMISSIONS)
            } else {
                getPermissionController().requestPermissions(permissions)
            }
        }

        // Return whether the permissions have already been granted
        return granted
    }

    /**
     * Records mSelfieCam for the later save, share and forwarding steps, sets the title and bottom
     * image, starts the preview, builds the filter adapter and schedules the countdown. The
     * picture is taken when the countdown reaches endTime.
     */
    private fun startSelfieCam(selfieCam: SelfieCam, endTime: Long) {
        mSelfieCam = selfieCam;

        ErrorReporter.logEvent(
            requireContext(),
            AnalyticsEvent(if (tone.isDemo) "selfie_cam_demo" else "selfie_cam").put("trigger", tone.trigger).build()
        )

        mListener?.onSelfieCamStarted(tone)
        resetCountDown()

        if (DEBUG) {
            Log.i(TAG, "Start SelfieCam: " + selfieCam.service.id)
        }

        mTitleView.text = selfieCam.titleText
        val bottomImage = selfieCam.bottomImageUrl
        // An image name that matches a bundled resource is shown from resources; anything else is
        // treated as a URI, and an empty value clears the image.
        if (TextUtils.isEmpty(bottomImage)) {
            mBottomImageView.setActualImageResource(0)
        } else {
            val resId = CueResourceUtils.getResourceId(requireContext(), bottomImage)
            if (resId > 0) {
                mBottomImageView.setActualImageResource(resId)
            } else {
                mBottomImageView.setImageURI(bottomImage)
            }
        }

        cameraController.startPreview()

        // A tap on a filter chip scrolls the carousel so that chip snaps into the center, which in
        // turn selects it through the scroll listener.
        val itemClickListener: View.OnClickListener = View.OnClickListener {
            val position = filtersList.getChildAdapterPosition(it)
            if (DEBUG) {
                Log.d(TAG, "position=$position")
                Log.d(TAG, "title=" + filtersAdapter.getFilterName(position))
            }
            scrollToFilterPosition(it, true)
        }

        // The adapter is built here even though the carousel is inflated only in edit mode;
        // inflateFiltersLayout attaches this instance.
        filtersAdapter = FiltersAdapter(requireContext(), selfieCam, itemClickListener)

        // Shows the remaining time right away, even though counting starts only after the entry's
        // delay.
        val timeLeft = endTime - System.currentTimeMillis()
        mCountDownView.text = formatSeconds(timeLeft)
        mCountDownView.visibility = View.VISIBLE

        // The remaining time is worked out again when the runnable runs, so the delay uses up part
        // of the countdown instead of adding to it; for example endTime 10 s ahead with a 3 s
        // delay leaves a 7 s countdown.
        val pendingCountDown = Runnable {
            mPendingCountDown = null
            startCountDown(endTime - System.currentTimeMillis())
        }
        // Any earlier pending start is removed so a second tone cannot start two countdowns.
        mPendingCountDown?.let { mMainHandler.removeCallbacks(it) }
        mPendingCountDown = pendingCountDown
        mMainHandler.postDelayed(
            pendingCountDown,
            selfieCam.delay
        )
    }

    /**
     * Replaces any running timer and counts down from the given duration, updating the label every
     * 25 ms; when it finishes it hides the label and requests the capture on a background
     * executor.
     */
    private fun startCountDown(duration: Long) {
        resetCountDown()
        mCountDownView.visibility = View.VISIBLE

        mCountDownTimer = object : CountDownTimer(duration, COUNT_DOWN_INTERVAL.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                mCountDownView.text = formatSeconds(millisUntilFinished)
            }

            override fun onFinish() {
                mCountDownView.visibility = View.GONE
                AppExecutors.getInstance().getBackgroundExecutor().execute { takePicture() }
            }
        }
        mCountDownTimer!!.start()
    }

    private fun resetCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
            mCountDownTimer = null
        }
        mCountDownView.visibility = View.GONE
    }

    /**
     * The capture may be requested more than once, for example by a retake countdown; it goes
     * ahead only while no photo is held.
     */
    private fun takePicture() {
        // Double-check the photo has not been taken yet.
        if (selfiePhoto == null) {
            cameraController.takePicture(this)
        }
    }

    /**
     * The raw bytes and their rotation go to the view model, and the result comes back on the UI
     * thread through mPhotoObserver.
     */
    override fun onPictureTaken(data: ByteArray, rotation: Int) {
        if (DEBUG) Log.i(TAG, "onPictureTaken: rotation=$rotation")
        mSelfieCamViewModel.submitImage(data, rotation)
    }

    override fun onShutter() {
        if (DEBUG) Log.i(TAG, "onShutter")
        // Flash effect: the overlay starts fully opaque, fades to transparent over one second,
        // then is hidden.
        shutterView.visibility = View.VISIBLE
        shutterView.alpha = 1f
        shutterView.animate()
            .alpha(0f)
            .withLayer()
            .setDuration(SHUTTER_ANIMATION_DURATION.toLong())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    shutterView.visibility = View.GONE
                }
            })
    }

    /**
     * Endless carousel adapter: it reports Int.MAX_VALUE items and maps each position onto the
     * filter list by modulo, so scrolling never reaches an end.
     */
    private class FiltersAdapter(
        context: Context,
        selfieCam: SelfieCam,
        private val clickListener: View.OnClickListener
    ) : RecyclerView.Adapter<FiltersAdapter.FilterViewHolder>() {
        private val layoutInflater: LayoutInflater
        private val filters: MutableList<Filter>
        private val includeNoFilter: Boolean

        init {
            layoutInflater = LayoutInflater.from(context)
            filters = if (selfieCam.filters == null) {
                ArrayList<Filter>()
            } else {
                selfieCam.filters.toMutableList<Filter>()
            }
            includeNoFilter = true
            // A "no filter" entry with a null URL is always appended last, so the list is never
            // empty and the modulo in getFilter cannot divide by zero.
            filters.add(Filter(context.getString(R.string.selfie_cam_no_filter), null))
        }

        /**
         * Example: two configured filters plus "no filter" give size 3, so position 7 maps to 7 %
         * 3 = 1, the second filter.
         */
        fun getFilter(position: Int): Filter {
            return filters[position % filters.size]
        }

        /**
         * Starts near the middle so the user can scroll either way. With size 3, Int.MAX_VALUE / 2
         * = 1073741823 is already a multiple of 3, and stepping back one gives 1073741822, whose
         * index 1073741822 % 3 = 2 is the appended "no filter" entry.
         */
        val initialPosition: Int
            get() {
                val size = itemCount
                var position = size / 2
                position -= position % this.filters.size
                if (includeNoFilter) {
                    position--
                }
                return position
            }

        fun getFilterName(position: Int): String {
            return getFilter(position).name
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val itemView = layoutInflater.inflate(R.layout.cue_li_selfie_cam_filter_text, parent, false)
            itemView.setOnClickListener(clickListener)
            return FilterViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            holder.textView.text = getFilterName(position)
        }

        override fun getItemCount(): Int {
            return Int.MAX_VALUE
        }

        /**
         * The item layout's root view must be a TextView; the cast fails otherwise.
         */
        class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView

            init {
                textView = itemView as TextView
            }
        }
    }

    /**
     * Uses the snap helper to get the x and y distance that centers the given child, then scrolls
     * by it, animated or at once; it does nothing when there is no layout manager or no distance.
     */
    internal fun scrollToFilterPosition(filterLayout: View, smooth: Boolean) {
        val layoutManager = filtersList.layoutManager;
        if (layoutManager == null) return;

        val snapDistance = filtersSnapHelper.calculateDistanceToFinalSnap(layoutManager, filterLayout)
        if (snapDistance == null) return;

        if (smooth) {
            filtersList.smoothScrollBy(snapDistance[0], snapDistance[1])
        } else {
            filtersList.scrollBy(snapDistance[0], snapDistance[1])
        }
    }

    /**
     * Shows the captured photo through Fresco, and once the final image is set it switches to edit
     * mode. It ignores results that arrive while the fragment is detached.
     */
    private fun onPhotoReady(photo: ImageResult) {
        if (activity == null) {
            return
        }
        if (DEBUG) {
            Log.w(TAG, "onPhotoReady $photo")
        }
        selfiePhoto = photo
        val request = ImageRequestBuilder.newBuilderWithSource(photo.uri)
            .setRotationOptions(RotationOptions.forceRotation(360 - photo.rotation))
            .build()
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setControllerListener(object : BaseControllerListener<ImageInfo?>() {
                override fun onFinalImageSet(
                    id: String,
                    imageInfo: ImageInfo?,
                    animatable: Animatable?
                ) {
                    transitToEditMode()
                }
            })
            .build()

        selfieImage.visibility = View.VISIBLE
        selfieImage.setController(controller)

        // Flips the shown photo horizontally.
        selfieImage.scaleX = -1f;

        // Enables the controls again after retakePhoto disabled them; on the first photo the list
        // is still empty.
        for (filterLayoutControl in filterLayoutControls) {
            filterLayoutControl.isEnabled = true
        }
    }

    /**
     * Always hides the live preview. The slide and fade into the filter screen run only the first
     * time, and on a retake the inflated filters layout is simply reused.
     */
    private fun transitToEditMode() {
        if (DEBUG) {
            Log.w(TAG, "transitToEditMode")
        }

        cameraView.visibility = View.GONE

        if (mFiltersLayout != null) {
            return
        }

        val titleViewHeight = mTitleView.height
        // The camera area slides up by the title's height. At the end the title and bottom image
        // are hidden, the offset is reset, the filters fade in, and only then is the preview
        // stopped.
        mCameraLayout.animate()
            .translationY(-titleViewHeight.toFloat())
            .setDuration(TRANSITION_DURATION)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The animation can end after the fragment is removed, so its views are not
                    // touched then.
                    if (!isAdded) {
                        return
                    }
                    mBottomImageView.visibility = View.GONE
                    mTitleView.visibility = View.GONE
                    mCameraLayout.translationY = 0f
                    inflateFiltersLayout()
                    val filtersLayout = mFiltersLayout ?: return
                    filtersLayout.animate()
                        .alpha(1f)
                        .setDuration(TRANSITION_DURATION)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                cameraController.stopPreview()
                            }
                        }).start()
                }
            }).start()
        mBottomImageView.animate()
            .alpha(0f)
            .setDuration(TRANSITION_DURATION)
            .start()
    }

    /**
     * Inflates the stub once, wires save, retake and share, and sets up the horizontal snapping
     * carousel starting on the "no filter" entry. The layout starts transparent for the fade-in in
     * transitToEditMode.
     */
    private fun inflateFiltersLayout() {
        if (!isAdded) {
            return
        }
        if (mFiltersLayout != null) {
            return
        }

        val context = requireContext()
        var layout: View? = mFiltersStub.inflate()
        mFiltersLayout = layout
        layout!!.alpha = 0f
        filtersList = layout.findViewById(R.id.selfie_cam_filters_recycler_view)

        val saveClickListener: View.OnClickListener = View.OnClickListener { savePicture() }

        val saveIcon = layout.findViewById(R.id.selfie_cam_filters_save_icon) as View
        saveIcon.setOnClickListener(saveClickListener)
        val saveText = layout.findViewById(R.id.selfie_cam_filters_save_text) as View
        saveText.setOnClickListener(saveClickListener)

        val retakeClickListener: View.OnClickListener =  View.OnClickListener { retakePhoto() }
        val retakeIcon = layout.findViewById(R.id.selfie_cam_filters_retake_icon) as View
        retakeIcon.setOnClickListener(retakeClickListener)
        val retakeText = layout.findViewById(R.id.selfie_cam_filters_retake_text) as View
        retakeText.setOnClickListener(retakeClickListener)

        val shareButton = layout.findViewById(R.id.selfie_cam_filters_share_button) as View
        shareButton.setOnClickListener(View.OnClickListener { sharePicture() })
        // Collected so onPhotoReady and retakePhoto can switch every edit action on or off
        // together.
        filterLayoutControls.add(saveIcon)
        filterLayoutControls.add(saveText)
        filterLayoutControls.add(retakeIcon)
        filterLayoutControls.add(retakeText)
        filterLayoutControls.add(shareButton)

        val layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        filtersList.layoutManager = layoutManager

        // LinearSnapHelper settles the carousel with one item centered; that centered item is the
        // selected filter.
        filtersSnapHelper = LinearSnapHelper()
        filtersSnapHelper.attachToRecyclerView(filtersList)

        filtersList.adapter = filtersAdapter

        val initialPosition = filtersAdapter.initialPosition
        filtersList.scrollToPosition(initialPosition)

        // This helper removes itself from the view tree observer after the first layout.
        val observer = filtersList.viewTreeObserver
        observer.addOnGlobalLayoutListener(
            CUESelfieCamFragment.InitialScrollListener(
                layoutManager,
                initialPosition,
                this,
                observer
            )
        )

        // Every scroll step reads the item now closest to center and applies its filter, so the
        // overlay changes while the user drags.
        filtersList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val centerView = filtersSnapHelper.findSnapView(layoutManager)
                    ?: return
                val position = filtersList.getChildLayoutPosition(centerView)
                onFilterSelected(position)
            }
        })
    }

    /**
     * Shows the overlay for the filter at the given adapter position. A bundled resource name is
     * loaded from resources, any other value as a URI, and an empty value hides the overlay.
     */
    private fun onFilterSelected(position: Int) {
        val filter = filtersAdapter.getFilter(position)
        val source = filter.url
        if (mLastUsedSource != null && mLastUsedSource == source) {
            return
        }
        if (TextUtils.isEmpty(source)) {
            filterImage.setActualImageResource(0)
            filterImage.visibility = View.GONE
        } else {
            val resId = CueResourceUtils.getResourceId(requireContext(), source)
            if (resId > 0) {
                filterImage.setActualImageResource(resId)
            } else {
                filterImage.setImageURI(source)
            }
            filterImage.visibility = View.VISIBLE
        }
        mLastUsedSource = source
    }

    /**
     * Returns from the edit screen to a live preview. Controls are disabled and selfiePhoto is
     * cleared so takePicture will capture again; the camera is reopened because the preview was
     * stopped on entering edit mode, and a fixed five-second countdown follows.
     */
    private fun retakePhoto() {
        for (filterLayoutControl in filterLayoutControls) {
            filterLayoutControl.isEnabled = false
        }

        selfiePhoto = null

        selfieImage.visibility = View.GONE

        cameraView.visibility = View.VISIBLE

        val cameraController = getCameraController()
        cameraController.open(requireContext(), getCameraType(), isCaptureEnabled(), hasRecorder())
        val rotation = requireActivity().windowManager.defaultDisplay.rotation
        // Without a surface texture it returns here, so no preview and no countdown start.
        val surfaceTexture = cameraView.surfaceTexture ?: return
        cameraController.setPreviewSurface(surfaceTexture, cameraView.width, cameraView.height, rotation, true)
        cameraController.startPreview()
        startCountDown(RETAKE_PREPARE_DURATION.toLong())
    }

    /**
     * Saving needs storage permission, asked from the system directly; when it is missing the user
     * must tap save again after granting it.
     */
    private fun savePicture() {
        if (!checkShouldShowPermissionsFragment(SAVE_PERMISSIONS, true)) {
            return
        }

        val photo = selfiePhoto
        if (photo == null) {
            if (DEBUG) {
                Log.w(TAG, "Photo is not ready")
            }
            return
        }
        // The view model combines the photo with the current filter and answers through
        // mPictureObserver with the save tag.
        mSelfieCamViewModel.submitPair(PICTURE_TYPE_SAVE, photo.uri, mLastUsedSource, photo.rotation)
    }

    private fun sharePicture() {
        val photo: ImageResult? = selfiePhoto
        if (photo == null) {
            if (DEBUG) {
                Log.w(TAG, "Photo is not ready")
            }
            return
        }
        // Same request as saving but tagged for sharing, so mPictureObserver opens the share path
        // instead.
        mSelfieCamViewModel.submitPair(PICTURE_TYPE_SHARE, photo.uri, mLastUsedSource, photo.rotation);
    }

    /**
     * Starts the share with REQUEST_SHARE. A non-null result is kept, reported to the listener,
     * and followed by the forwarding URL being sent to the view model, which arms forwarding
     * through mShareObserver.
     */
    private fun shareVia(uri: Uri) {
        val picture = MediaUtils.shareImage(
            this,
            uri,
            "",
            mSelfieCam?.shareText,
            REQUEST_SHARE
        )

        if (picture != null) {
            mSelfieCamViewModel.submitText(mSelfieCam?.forwardingURL)
            mResult = picture;
            mListener?.onSelfieCamResult(picture)
        }
    }

    /**
     * Runs at most once per share result because it clears mForwardingEnabled first. With no title
     * or message it opens the URL at once; otherwise it asks in a dialog first.
     */
    private fun forwardTo() {
        val selfieCam = mSelfieCam;

        if(selfieCam == null) return;

        mForwardingEnabled = false

        val url = selfieCam.forwardingURL


        if (url == null) return
        if (TextUtils.isEmpty(url)) return;

        val title = selfieCam.forwardingTitle
        val message = selfieCam.forwardingBody
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
            MediaUtils.openUrl(requireContext(), url)
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.selfie_cam_forwarding_dialog_open) { dialog: DialogInterface?, which: Int ->
                MediaUtils.openUrl(
                    requireContext(),
                    url
                )
            }.show()
    }

    /**
     * A null URI means saving failed and shows a short error; otherwise a longer snackbar offers
     * to open the saved picture.
     */
    private fun displayPictureSavedMessage(uri: Uri?) {
        if (uri == null) {
            Snackbar.make(mRootContainer, this.getString(R.string.cue_generic_error_message), Snackbar.LENGTH_SHORT)
                .show()
            return
        }

        Snackbar.make(mRootContainer, this.getString(R.string.selfie_cam_open_saved_message), Snackbar.LENGTH_LONG)
            .setAction(R.string.selfie_cam_open_saved_picture) { view ->
                MediaUtils.openImage(
                    mRootContainer.context,
                    uri
                )
            }.show()
    }

    private fun displayPictureSentToVideoBoardMessage() {
        Snackbar.make(mRootContainer, this.getString(R.string.selfie_cam_share_to_video_board_message), Snackbar.LENGTH_LONG)
            .show()
    }

    override fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    /**
     * Pops back to the first back stack entry, that entry included, since flag 1 is
     * POP_BACK_STACK_INCLUSIVE, and runs the pop at once. The back stack must hold at least one
     * entry.
     */
    private fun goBack() {
        val state = parentFragmentManager.getBackStackEntryAt(0)
        parentFragmentManager.popBackStack(state.id, 1)
        parentFragmentManager.executePendingTransactions()
    }

    /**
     * Option 0 sends the picture through the view model under the tone's id and confirms it;
     * option 1 shares it like a demo tone; any other value is ignored.
     */
    override fun onShareOptionSelected(option: Int, picture: Uri) {
        when(option) {
            0 -> {
                mSelfieCamViewModel.saveToUri(tone.id, picture)
                displayPictureSentToVideoBoardMessage()
            }

            1 -> {
                shareVia(picture)
            }
        }
    }

    /**
     * Tracks the first layout of the filter carousel: onGlobalLayout unregisters itself once and
     * marks it ready, and onScrolled then ignores its first call and removes itself on the next
     * one.
     */
    private class InitialScrollListener(
        private val layoutManager: LinearLayoutManager,
        private val initialPosition: Int,
        private val fragment: CUESelfieCamFragment,
        private var observer: ViewTreeObserver?
    ) : RecyclerView.OnScrollListener(), OnGlobalLayoutListener {
        private var readyForScroll = false

        private var onCreate = true

        override fun onGlobalLayout() {
            val observer = observer
            if (observer != null) {
                // A ViewTreeObserver can become dead after attach changes, and removing from a
                // dead one throws, so it is checked first.
                if (observer.isAlive) {
                    observer.removeOnGlobalLayoutListener(this)
                }
            }
            this.observer = null
            readyForScroll = true
            if (DEBUG) {
                Log.d(TAG, "onGlobalLayout: currentPosition=" + layoutManager.findFirstCompletelyVisibleItemPosition())
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (readyForScroll) {
                val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (DEBUG) {
                    Log.d(
                        TAG,
                        "initial: position = $initialPosition, first visible = $position"
                    )
                }
                if (onCreate) {
                    onCreate = false
                    if (DEBUG) {
                        Log.d(TAG, "initial: layout first ")
                    }
                    return
                }
                if (position != initialPosition) {
                    if (DEBUG) {
                        val firstViewPosition = initialPosition - position
                        Log.d(TAG, "initial: pos = $firstViewPosition")
                        val child = recyclerView.getChildAt(firstViewPosition)
                        if (child != null) {
                            val rv = recyclerView.right
                            val cr = child.right
                            val deltaX = cr - rv
                            Log.d(
                                TAG,
                                "initial: rv = $rv, cr = $cr, deltaX = $deltaX"
                            )
                            recyclerView.scrollBy(deltaX, 0)
                        }
                    }
                }
                recyclerView.removeOnScrollListener(this)
            }
        }
    }
}
