/*
 * Shows the trivia rules, filling each label from the CUE data or a string resource, then counts
 * down to the start of the game and swaps itself for CUETriviaGameFragment. Views are bound in
 * onViewCreated, and onCUEDataUpdate needs them; each update refills the text and restarts the
 * countdown from a deadline taken from the first trivia game that matches the tone. While the
 * timer ticks, it drives the progress bar and text and fires a sound and a strobe near the end.
 * onFinish hands the same argument bundle to the game fragment. onDetach cancels the timer, and
 * onPause/onResume put the volume back and set it again.
 */
package com.selrodor.live.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.selrodor.live.R
import com.selrodor.live.analytics.ErrorReporter
import com.selrodor.live.analytics.event.AnalyticsEvent
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.utils.SupportFragmentUtils
import com.selrodor.live.utils.audio.CueTriggerUtils
import com.selrodor.live.utils.audio.SoundPlayer
import com.selrodor.live.utils.audio.VolumeUtils
import java.util.concurrent.TimeUnit

class CUETriviaInstructionsFragment : CameraFragment() {
    companion object {
        private const val TAG = "CUETriviaInstructionsFr"
        private const val COUNT_DOWN_INTERVAL = 5
        private const val ENDING_TRIVIA_TIMEOUT: Long = 5000
        private const val ENDING_STROBE_TIMEOUT: Long = 3000

        @JvmStatic
        fun newInstance(tone: CUETone): CUETriviaInstructionsFragment {
            // The bundle holds only the tone, and onFinish passes the same bundle unchanged to
            // CUETriviaGameFragment.newInstance.
            val fragment = CUETriviaInstructionsFragment()
            val args = Bundle(1)

            // Set arguments
            args.putParcelable("cue:tone", tone)
            fragment.arguments = args

            return fragment
        }
    }

    private lateinit var titleLabel: TextView
    private lateinit var bodyRightFirstLabel: TextView
    private lateinit var bodyRightSecondLabel: TextView
    private lateinit var bodyRightThirdLabel: TextView
    private lateinit var bodyLeftFirstLabel: TextView
    private lateinit var bodyLeftSecondLabel: TextView
    private lateinit var bodyLeftThirdLabel: TextView
    private lateinit var countDownProgressBar: ProgressBar
    private lateinit var countDownProgressText: TextView
    /**
     * Holds the value from adjustVolumeIfOutOfRange in onResume; onPause passes it to
     * restoreVolume and keeps what that call returns.
     */
    private var previousVolume = -1
    private var countDownTimer: CountDownTimer? = null
    private var isTorchDisabled = false
    /**
     * isStrobing and isEnding make the strobe and the ending sound fire at most once, even though
     * onTick runs every few milliseconds.
     */
    private var isStrobing = false
    private var isEnding = false

    override fun getCameraType(): Int = -1

    override fun isToneRequired(): Boolean {
        return true
    }

    override fun isRunning(): Boolean {
        return true
    }

    override fun onCUEDataUpdate(cueData: CUEData) {
        isTorchDisabled = cueData.disableTriviaFlash

        // Set instructional text
        titleLabel.text = cueData.instructionalViewTitle ?: getString(R.string.trivia_game_instruction_title)

        bodyRightFirstLabel.text = cueData.instructionalViewBodyRight1 ?: getString(R.string.trivia_game_instruction_01)

        bodyRightSecondLabel.text = cueData.instructionalViewBodyRight2 ?: getString(R.string.trivia_game_instruction_02)

        bodyRightThirdLabel.text = cueData.instructionalViewBodyRight3 ?: getString(R.string.trivia_game_instruction_03)

        bodyLeftFirstLabel.text = cueData.instructionalViewBodyLeft1 ?: getString(R.string.InstructionalViewBodyLeft1)

        bodyLeftSecondLabel.text = cueData.instructionalViewBodyLeft2 ?: getString(R.string.InstructionalViewBodyLeft2)

        bodyLeftThirdLabel.text = cueData.instructionalViewBodyLeft3 ?: getString(R.string.InstructionalViewBodyLeft3)

        // Returns before any countdown starts if there are no services, no trivia games or no game
        // matching the tone. Example deadline: timestamp 10000, now 12000, triggerTime 1000,
        // rulesDisplayDuration 20000 gives 10000 - 12000 - 1000 + 20000 = 17000 ms.
        startCountDown(cueData.services?.triviaGames?.firstOrNull { CueTriggerUtils.matchesTone(it, tone) }?.let {
            val triggerTime: Long = CueTriggerUtils.getTriggerTime(it, tone.trigger, tone.detectionLatency)
            tone.timestamp - System.currentTimeMillis() - triggerTime + it.rulesDisplayDuration
        } ?: return)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cue_fragment_trivia_instructions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set instructional view
        titleLabel = view.findViewById(R.id.instructionalview_title)
        bodyRightFirstLabel = view.findViewById(R.id.instructionalview_bodyright1)
        bodyRightSecondLabel = view.findViewById(R.id.instructionalview_bodyright2)
        bodyRightThirdLabel = view.findViewById(R.id.instructionalview_bodyright3)
        bodyLeftFirstLabel = view.findViewById(R.id.instructionalview_bodyleft1)
        bodyLeftSecondLabel = view.findViewById(R.id.instructionalview_bodyleft2)
        bodyLeftThirdLabel = view.findViewById(R.id.instructionalview_bodyleft3)

        // Set progress
        countDownProgressBar = view.findViewById(R.id.instructionalview_progress)
        countDownProgressText = view.findViewById(R.id.instructionalview_progress_text)
        view.findViewById<View>(R.id.instructionalview_progress_container).visibility = View.VISIBLE
    }

    override fun onDetach() {
        resetCountDown()
        SoundPlayer.stopAll()
        super.onDetach()
    }

    override fun onPause() {
        previousVolume = VolumeUtils.restoreVolume(requireContext(), previousVolume)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        previousVolume = VolumeUtils.adjustVolumeIfOutOfRange(requireContext())
    }

    private fun resetCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Each call logs an analytics event and cancels any timer already running, so repeated CUE
     * updates restart the countdown instead of stacking timers.
     */
    private fun startCountDown(timeout: Long) {
        // Unit analytics
        ErrorReporter.logEvent(requireContext(), AnalyticsEvent(if (tone.isDemo) {
            "trivia_demo"
        } else {
            "trivia"
        }).addParam("trigger", tone.trigger).build())
        resetCountDown()
        // The bar counts in milliseconds, so max is the whole timeout; toInt() assumes the timeout
        // fits in an Int.
        countDownProgressBar.max = timeout.toInt()
        countDownProgressBar.secondaryProgress = timeout.toInt()
        // Ticks every COUNT_DOWN_INTERVAL (5 ms), so the bar moves smoothly.
        countDownTimer = object : CountDownTimer(timeout, COUNT_DOWN_INTERVAL.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                // Progress is the elapsed time: with timeout 17000 and 4000 ms left, progress is
                // 13000.
                countDownProgressBar.progress = (timeout - millisUntilFinished).toInt()
                // toSeconds truncates, so 4999 ms left shows as 4.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                countDownProgressText.text = getString(R.string.trivia_game_instruction_countdown, seconds)
                // Fires once, at the first tick with 5000 ms or less left.
                if (millisUntilFinished <= ENDING_TRIVIA_TIMEOUT && !isEnding) {
                    SoundPlayer.play(1, false)
                    isEnding = true
                }
                // Fires once, at 3000 ms or less left, and only if the CUE data did not disable
                // the trivia flash.
                if (millisUntilFinished <= ENDING_STROBE_TIMEOUT && !isStrobing && !isTorchDisabled) {
                    cameraController.strobe(0, ENDING_STROBE_TIMEOUT, 50)
                    isStrobing = true
                }
            }

            override fun onFinish() {
                // onFinish can arrive before a final tick brings progress to max, so it is set to
                // full here.
                countDownProgressBar.progress = countDownProgressBar.max
                // Stops quietly if the arguments or the view are gone or the fragment is no longer
                // added; the game fragment takes the place of this fragment's parent container.
                val arguments: Bundle = arguments ?: return
                val view = view ?: return
                val container = view.parent as ViewGroup
                if (!isAdded) {
                    return
                }
                SupportFragmentUtils.replaceFragment(requireFragmentManager(),
                        container.id, CUETriviaGameFragment.newInstance(
                        arguments), tag, true)
            }
        }.start()
    }
}
