/*
 * Drives light shows and live controller cues from detected tones and publishes the resulting
 * actions as LiveData. trigger matches a tone's symbol to a LightShow, which starts the scheduler
 * at a start time computed back from the tone. It can also match a live controller trigger, whose
 * flash is dispatched at once. Scheduler events return through onScheduleEvent and onFlashCue.
 * Ended flashes are queued in the dispatcher, flushed once the show reports running, and each
 * starting flash is dispatched to showState. activeState tracks whether a show is running.
 */
package com.selrodor.live.viewmodel.flashcommand;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.live.CUELiveTrigger;
import com.selrodor.live.model.live.LiveController;
import com.selrodor.live.utils.audio.CueTriggerUtils;
import com.selrodor.live.viewmodel.livedata.MutableValue;

import java.util.List;

public class LightShowViewModel extends AndroidViewModel {
    private final LightShowScheduler scheduler;
    private final FlashDispatcher dispatcher;
    /**
     * Receives every action through the dispatcher callback via setValue, so dispatching must
     * happen on the main thread, including live controller dispatch from trigger.
     */
    private final MutableLiveData<FlashAction> showState = new MutableValue<>();
    /**
     * Updated with postValue, so it can be set from any thread and is delivered later on the main
     * thread.
     */
    private final MutableLiveData<Boolean> activeState = new MutableValue<>();

    public LightShowViewModel(Application application) {
        super(application);
        scheduler = new LightShowScheduler(new LightShowScheduler.Listener() {
            @Override
            public void onFlashStart(LightShowScheduler.FlashEvent event) {
                LightShowViewModel.this.onScheduleEvent(event);
            }

            @Override
            public void onFlashEnd(LightShowScheduler.FlashEvent event) {
                LightShowViewModel.this.onFlashCue(event);
            }
        });
        dispatcher = new FlashDispatcher(showState::setValue);
    }

    public LiveData<Boolean> getActiveState() {
        return activeState;
    }

    public void stopScheduler() {
        scheduler.cancel();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling here removes pending messages, so no scheduler event reaches this ViewModel
        // after it is cleared.
        stopScheduler();
    }

    public LightShow getCurrentShow() {
        return scheduler.getCurrentShow();
    }

    public LiveData<FlashAction> getShowState() {
        return showState;
    }

    private void startShow(LightShow show, long startTime, String section) {
        scheduler.start(show, startTime, section);
    }

    private void onFlashCue(LightShowScheduler.FlashEvent event) {
        Flash flash = event.getFlash();

        // Only events that carry a flash are queued, and the dispatcher itself queues only type 2
        // shows.
        if (flash == null) return;

        int type = event.getShow().getType();
        dispatcher.queueFlash(type, flash);
    }

    /**
     * Returns true when the tone started a show or dispatched a live flash. Returns false when its
     * type is not 2 or 5, its list is null, or nothing matched its symbol.
     */
    public boolean trigger(CUEData data, CUETone tone, String section) {
        String symbol = tone.getTrigger();
        switch (tone.getType()) {
            // Light show tone
            case 2: {
                List<LightShow> shows = data.getServices().getLightShows();

                if (shows == null) return false;

                // The first show containing the symbol wins; later shows are not checked.
                for (LightShow show: shows) {
                    CUETrigger flash = CueTriggerUtils.findTrigger(show, symbol);
                    if (flash != null) {
                        long triggerTime = CueTriggerUtils.getTriggerTime(show, tone.getTrigger(), tone.getDetectionLatency());
                        // The show start is moved back by the trigger offset, e.g. tone timestamp
                        // 10000 and trigger time 3000 start the show at 7000, so a flash at show
                        // time 3500 fires at 10500.
                        startShow(show, tone.getTimestamp() - triggerTime, section);
                        return true;
                    }
                }

                return false;
            }
            // Live controller tone
            case 5: {
                List<LiveController> controllers = data.getServices().getLiveControllers();

                if (controllers == null) return false;

                // Controllers without triggers are skipped. The first trigger whose symbol equals
                // the tone's is dispatched at once with its controller's type, without going
                // through the scheduler.
                for (LiveController controller: controllers) {
                    List<CUELiveTrigger> triggers = controller.getTriggers();

                    if (triggers == null) continue;

                    for (CUELiveTrigger trigger: triggers) {
                        if (trigger.getSymbol().equals(symbol)) {
                            dispatcher.dispatch(controller.getType(), trigger.getFlash());
                            return true;
                        }
                    }
                }

                return false;
            }
        }
        return false;
    }

    private void onScheduleEvent(LightShowScheduler.FlashEvent event) {
        switch (event.getType()) {
            case LightShowScheduler.FlashEvent.FLASH_RUNNING: {
                activeState.postValue(true);
                // Flushing here releases the actions gathered from already ended flashes before
                // the next scheduled flash arrives.
                dispatcher.flushPending();
                break;
            }
            case LightShowScheduler.FlashEvent.FLASH_START: {
                Flash flash = event.getFlash();
                if (flash == null) return;
                int type = event.getShow().getType();
                dispatcher.dispatch(type, flash);
                break;
            }
            case LightShowScheduler.FlashEvent.FLASH_END: {
                activeState.postValue(false);
                break;
            }
        }
    }
}
