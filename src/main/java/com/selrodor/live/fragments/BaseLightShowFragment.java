/*
 * Runs light shows over the camera screen. A tone from triggerTone or from the light-show data
 * observer is checked and passed to LightShowViewModel.trigger; the view model's active-state
 * LiveData drives the start and end callbacks, and its show-state LiveData delivers FlashActions
 * that processRequest sends by type to the torch, strobe, colour, image, link, audio and tone
 * handlers. mIsLightShowRunning makes start, end and cancel each act once per show, and mTone
 * holds the current tone until releaseLightShow clears it. Audio that cannot play yet waits in
 * mDelayedPlayback and plays once its prefetched resource reports loaded.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.LightShowListener;
import com.selrodor.live.R;
import com.selrodor.live.analytics.ErrorReporter;
import com.selrodor.live.analytics.event.AnalyticsEvent;
import com.selrodor.live.camera.CameraController;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.repository.DownloadResourceRepository;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.audio.ContentBuilder;
import com.selrodor.live.utils.audio.LightShowUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;
import com.selrodor.live.viewmodel.flashcommand.AnimationAction;
import com.selrodor.live.viewmodel.flashcommand.ColorAction;
import com.selrodor.live.viewmodel.flashcommand.FlashAction;
import com.selrodor.live.viewmodel.flashcommand.LabelCommand;
import com.selrodor.live.viewmodel.flashcommand.LightCommand;
import com.selrodor.live.viewmodel.flashcommand.LightShowViewModel;
import com.selrodor.live.viewmodel.flashcommand.ResetCommand;
import com.selrodor.live.viewmodel.flashcommand.SwitchCommand;
import com.selrodor.live.viewmodel.flashcommand.TimedTextCommand;
import com.selrodor.live.viewmodel.flashcommand.ExtensionCommand;
import com.selrodor.live.viewmodel.flashcommand.TextCommand;
import com.selrodor.live.viewmodel.flashcommand.UriAction;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class BaseLightShowFragment extends CameraFragment {
	private static final String TAG = "BaseLightShowFragment";
	private static final boolean DEBUG = false;

	/**
	 * Created in onActivityCreated with a factory over the cue data view model; tone and trigger
	 * commands from a show are forwarded to it.
	 */
	private CUEToneViewModel mToneViewModel;

	/**
	 * Holds at most one player: playMedia releases the previous player before it starts a new one.
	 */
	private MediaPlayer mMediaPlayer;
	private View mRootView;
	private View mCameraOverlay;
	private View mLightShowBackground;
	private LightShowViewModel mLightShowViewModel;
	private LightShowListener mListener;
	private int mPrimaryColor;
	private SimpleDraweeView mLightShowImageForeground;
	private boolean mIsLightShowRunning = false;
	/**
	 * Keyed by track URL (the command's text). An entry is added when playMp3 returns no player
	 * and removed by mLightShowsAudioObserver once that URL loads; a second pending request for
	 * the same URL overwrites the first.
	 */
	private final Map<String, TimedTextCommand> mDelayedPlayback = new HashMap<>();

	/**
	 * Each time light-show data arrives, the stored tone is triggered again if permissions are
	 * granted and the tone has a non-empty trigger. checkPermissions may itself start a permission
	 * request.
	 */
	private final Observer<Map<String, LightShow>> mLightShowsObserver = lightShows -> {
		if (lightShows == null) {
			return;
		}
		CUETone tone = getTone();
		if (!checkPermissions() || tone == null || TextUtils.isEmpty(tone.getTrigger())) {
			return;
		}
		triggerTone(tone);
	};

	private final Observer<DownloadResourceRepository.CueResource> mLightShowsAudioObserver = downloadLightShowAudio -> {
		if (downloadLightShowAudio == null) {
			return;
		}
		if (!downloadLightShowAudio.isLoaded()) {
			return;
		}

		String id = downloadLightShowAudio.getUrl();
		String type = downloadLightShowAudio.getType();

		// Only loaded resources that match a pending play request matter here; other loads are
		// ignored.
		TimedTextCommand delayed = mDelayedPlayback.get(id);
		if (delayed == null) {
			return;
		}

		// The track plays with the timestamp from the original command. Only the "raw" type plays
		// and clears the entry, so a pending request for any other type stays waiting.
		if ("raw".equals(type)) {
			playMedia(requireContext(), delayed.text, delayed.level, delayed.timestamp);
			mDelayedPlayback.remove(id);
		}
	};

	public static BaseLightShowFragment newInstance() {
		return new BaseLightShowFragment();
	}

	/**
	 * Releasing first means two tracks never overlap; the field ends up null when playMp3 returns
	 * no player.
	 */
	private MediaPlayer playMedia(Context context, String trackUrl, float level, long timestamp) {
		releaseMediaPlayer();
		return (mMediaPlayer = LightShowUtils.playMp3(context, trackUrl, level, timestamp));
	}

	private void processColorRequest(ColorAction request) {
		// isUiBlocked returns false in this class, so the view is shown unless an override blocks
		// it, and the colour is applied either way.
		if (!isUiBlocked())
			mLightShowBackground.setVisibility(View.VISIBLE);
		LightShowUtils.showColor(mLightShowBackground, request.config, mPrimaryColor, request.reverse);
	}

	private void processImageRequest(AnimationAction request) {
		if (!isUiBlocked())
			mLightShowImageForeground.setVisibility(View.VISIBLE);
		String uri = request.url;
		// With a URL the image is loaded and animated; without one, only the visibility is
		// animated, and only if an animation is given.
		if (uri != null) {
			LightShowUtils.showImage(mLightShowImageForeground, uri, request.animation, request.fadeIn);
		} else {
			Animation animation = request.animation;
			if (animation != null) {
				LightShowUtils.animateVisibility(mLightShowImageForeground, animation, request.fadeIn);
			}
		}
	}

	private void processLinkRequest(UriAction request) {
		// An enabled request sends the URI through LightShowUtils.createAlertDialog together with
		// the current show; otherwise the URI is opened at once with an ACTION_VIEW intent.
		if (request.enabled) {
			LightShowUtils.createAlertDialog(requireContext(), request.uri, getLightShow());
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, request.uri);
		requireContext().startActivity(intent);
	}

	private void processPlayRequest(TimedTextCommand request) {
		MediaPlayer player = playMedia(requireContext(), request.text, request.level, request.timestamp);
		String text = request.text;
		// A null player means the track could not play yet, so the request is parked under its URL
		// until mLightShowsAudioObserver sees it loaded.
		if (player == null) {
			mDelayedPlayback.put(text, request);
		}
	}

	private void processPrefetchRequest(LabelCommand request) {
		getCueDataViewModel().prefetchResource(request.name);
	}

	protected LightShow getLightShow() {
		return mLightShowViewModel.getCurrentShow();
	}

	/**
	 * Every field is optional. A null period keeps the current period, a null enabled leaves the
	 * strobe as it is, and a missing offset counts as 0. The stop time is offset plus duration, so
	 * offset 500 with duration 2000 calls stopAt(2500).
	 */
	private void processStrobeRequest(LightCommand strobeRequest) {
		CameraController cameraController = getCameraController();

		if (strobeRequest.period != null) {
			cameraController.setPeriod(strobeRequest.period);
		}

		if (strobeRequest.enabled != null) {
			long offset = strobeRequest.offset != null ? strobeRequest.offset : 0;
			if (strobeRequest.enabled) {
				cameraController.setOffset(offset);

				if (strobeRequest.duration != null) {
					cameraController.stopAt(offset + strobeRequest.duration);
				}
			} else {
				cameraController.stopStrobe();
			}
		}
	}

	private void processToneRequest(ExtensionCommand request) {
		mToneViewModel.processToneFromLightShow(request.tone);
	}

	private void processTorchRequest(SwitchCommand request) {
		CameraController cameraController = getCameraController();

		Long duration = request.duration;
		// With a duration the switch is timed; without one the torch stays on or off until the
		// next command.
		if (duration != null) {
			if (request.on) {
				cameraController.turnOnFor(duration);
			} else {
				cameraController.turnOffFor(duration);
			}
		} else if (request.on) {
			cameraController.turnOn();
		} else {
			cameraController.turnOff();
		}
	}

	private void processTriggerRequest(TextCommand request) {
		mToneViewModel.processTriggerFromLightShow(request.text);
	}

	private void processVibrateRequest(ResetCommand request) {
		LightShowUtils.vibrate(requireContext());
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Returns true in this class, so no tone is rejected here; gotTrigger consults it before
	 * asking the view model.
	 */
	boolean possibleLightShowByTone(CUEData cueData, String toneTrigger) {
		return true;
	}

	protected boolean checkPermissions() {
		Context context = requireContext();
		// The microphone permission is needed only when the cue_show_microphone_screen resource is
		// true; the camera permission is always needed. If either is missing, CAPTURE_PERMISSIONS
		// is requested and false is returned, so callers stop.
		boolean audioPermission = !context.getResources().getBoolean(R.bool.cue_show_microphone_screen) ||
				context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		boolean cameraPermission =
				context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		if (!audioPermission || !cameraPermission) {
			getPermissionController().requestPermissions(CAPTURE_PERMISSIONS);
			return false;
		}
		return true;
	}

	private CUETone mTone = null;

	@Override
	protected CUETone getTone() {
		return mTone;
	}

	@Override
	public boolean isRunning() {
		return mIsLightShowRunning;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A default colour from resources, used until onCUEDataUpdate replaces it with the theme
		// colour.
		mPrimaryColor = ContextCompat.getColor(requireContext(), R.color.cue_primary_color);
		mLightShowViewModel = ViewModelProviders.of(requireActivity()).get(LightShowViewModel.class);

		// Bound to the fragment itself rather than the view lifecycle. true starts the show and
		// false ends it; both are ignored while there is no current show.
		LiveDataUtils.reObserve(mLightShowViewModel.getActiveState(), this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean next) {
				if (next == null) {
					return;
				}
				LightShow lightShow = mLightShowViewModel.getCurrentShow();
				if (lightShow == null) {
					return;
				}
				if (next) {
					onLightShowStarted(lightShow);
				} else {
					onLightShowEnded(lightShow);
				}
			}
		});

		// Bound to the view lifecycle, so FlashActions are handled only while the view exists.
		LiveDataUtils.reObserve(mLightShowViewModel.getShowState(), getViewLifecycleOwner(), flashAction -> {
			if (flashAction == null) {
				return;
			}
			processRequest(flashAction);
		});

		CUEDataViewModel cueDataViewModel = getCueDataViewModel();

		LiveDataUtils.reObserve(cueDataViewModel.getLightShows(), getViewLifecycleOwner(), mLightShowsObserver);
		LiveDataUtils.reObserve(cueDataViewModel.getPrefetchResource(), getViewLifecycleOwner(), mLightShowsAudioObserver);

		CUEViewModelFactory factory = new CUEViewModelFactory(cueDataViewModel);
		mToneViewModel = ViewModelProviders.of(requireActivity(), factory).get(CUEToneViewModel.class);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener is optional; when the host does not implement LightShowListener, every
		// listener callback is skipped.
		if (context instanceof LightShowListener) {
			mListener = (LightShowListener) context;
		}
	}

	@Override
	protected void onCUEDataUpdate(CUEData cueData) {
		super.onCUEDataUpdate(cueData);
		Context context = requireContext();
		// The theme colour from the cue data becomes the base for colour requests and for the
		// reset in releaseLightShow.
		mPrimaryColor = ContentBuilder.getThemeColor(context, cueData);
		mRootView.setBackgroundColor(mPrimaryColor);
		if (mCameraOverlay != null) {
			mCameraOverlay.setVisibility(View.VISIBLE);
			mCameraOverlay.setBackgroundColor(mPrimaryColor);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cue_fragment_base_light_show, container, false);
	}

	/**
	 * Cancel runs the full release before notifying the listener, while onLightShowEnded only
	 * clears the flag and notifies.
	 */
	protected void onLightShowCanceled() {
		if (!mIsLightShowRunning) {
			return;
		}
		releaseLightShow();
		mIsLightShowRunning = false;
		if (mListener != null) {
			mListener.onLightShowCanceled();
		}
	}

	protected void onLightShowEnded(LightShow lightShow) {
		if (!mIsLightShowRunning) {
			return;
		}
		mIsLightShowRunning = false;
		if (mListener != null) {
			mListener.onLightShowEnded();
		}
	}

	protected void onLightShowStarted(LightShow lightShow) {
		if (mIsLightShowRunning) {
			return;
		}

		CUETone tone = getTone();
		mIsLightShowRunning = true;
		if (mListener != null) {
			mListener.onLightShowStarted(tone);
		}

		// The analytics event name depends on whether the tone is a demo, and the trigger is sent
		// as a parameter.
		ErrorReporter.logEvent(requireContext(), new AnalyticsEvent(tone.isDemo() ? "light_show_demo" : "light_show")
				.addParam("trigger", tone.getTrigger()).build());
	}

	@Override
	public void onStop() {
		// Leaving the screen cancels a running show; after a show that ended on its own only the
		// media player is released, as the camera follows the surface (see CameraFragment).
		if (mIsLightShowRunning) {
			onLightShowCanceled();
		} else {
			releaseMediaPlayer();
		}
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRootView = view.findViewById(R.id.light_show_root);
		mCameraOverlay = view.findViewById(R.id.light_show_camera_overlay);
		mLightShowBackground = view.findViewById(R.id.light_show_color_background);
		mLightShowImageForeground = view.findViewById(R.id.light_show_image_foreground);
	}

	/**
	 * Maps the numeric type to its handler and casts the request to the matching command class; a
	 * request whose class does not match its type throws ClassCastException. Any other type
	 * returns false.
	 */
	protected boolean processRequest(FlashAction request) {
		switch (request.type) {
			case 1:
				processTorchRequest((SwitchCommand) request);
				return true;
			case 2:
				processStrobeRequest((LightCommand) request);
				return true;
			case 3:
				processToneRequest((ExtensionCommand) request);
				return true;
			case 4:
				processTriggerRequest((TextCommand) request);
				return true;
			case 5:
				processVibrateRequest((ResetCommand) request);
				return true;
			case 6:
				processLinkRequest((UriAction) request);
				return true;
			case 7:
				processColorRequest((ColorAction) request);
				return true;
			case 8:
				processImageRequest((AnimationAction) request);
				return true;
			case 9:
				processPlayRequest((TimedTextCommand) request);
				return true;
			case 10:
				processPrefetchRequest((LabelCommand) request);
				return true;
		}
		return false;
	}

	/**
	 * Clears the tone, stops the scheduler, then frees the media player and the camera, resets the
	 * background to the primary colour, clears the image and resumes tone listening.
	 */
	protected void releaseLightShow() {
		mTone = null;
		mLightShowViewModel.stopScheduler();
		releaseMediaPlayer();
		getCameraController().release();
		mLightShowBackground.setBackgroundColor(mPrimaryColor);
		mLightShowImageForeground.setImageResource(0);
		startToneListening();
	}

	protected boolean isUiBlocked() {
		return false;
	}

	public void triggerTone(CUETone tone) {
		// The tone is stored before the checks in gotTrigger, so a tone rejected there for lack of
		// cue data is tried again by mLightShowsObserver when light shows arrive.
		mTone = tone;
		gotTrigger(tone);
	}

	@Override
	protected int getCameraType() {
		return -1;
	}

	@Override
	protected boolean isToneRequired() {
		return false;
	}

	protected String getSection() {
		return null;
	}

	protected void onToneHandled(CUETone tone) {

	}

	/**
	 * Stops when the fragment is not added, a show is already running, there is no view model or
	 * cue data, the tone is vetoed, or the view model's trigger returns false; only on success
	 * does onToneHandled run.
	 */
	private void gotTrigger(CUETone tone) {
		if (!isAdded()) {
			return;
		}

		if (mIsLightShowRunning) {
			return;
		}

		CUEDataViewModel viewModel = getCueDataViewModel();
		if (viewModel == null) {
			return;
		}
		CUEData cueData = viewModel.getCueData().getValue();
		if (cueData == null) {
			return;
		}

		if (!possibleLightShowByTone(cueData, tone.getTrigger()) ||
				!mLightShowViewModel.trigger(cueData, tone, getSection())) {

			return;
		}

		onToneHandled(tone);
	}
}
