/*
 * Submits game scores and user form data to ScoreRepository and exposes their outcomes as
 * LiveData. Both score entry points funnel into submitScore. It pairs a ScoreData (service id,
 * device id, session, service modified date) with a SubmitConfig of timing values read from
 * CUEData. It then pushes the bundle through a switchMap, so only the newest submission's result
 * reaches observers. The id from CueTriggerUtils.getAndroidId is read once at construction and
 * reused for scores and forms.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.utils.audio.CueTriggerUtils;

import java.util.Random;

public class ScoreViewModel extends AndroidViewModel {
    private final String serviceId;
    private final MutableLiveData<ScoreRepository.SubmitBundle> scoreInput = new MutableLiveData<>();
    /**
     * Both switchMap lambdas read repository lazily, only after the constructor has assigned it.
     */
    private final LiveData<ScoreRepository.Results> scoreResult = Transformations.switchMap(scoreInput, request -> this.repository.submitScore(request));
    private ScoreRepository repository;
    private final MutableLiveData<ScoreRepository.FormData> formInput = new MutableLiveData<>();
    private final LiveData<Boolean> formResult = Transformations.switchMap(formInput, request -> repository.submitUserInfo(request));
    private final Random random;

    public ScoreViewModel(Application application) {
        super(application);
        serviceId = CueTriggerUtils.getAndroidId(application);
        repository = new ScoreRepository(application);
        // Seeded from the clock and used only to draw light show session numbers.
        random = new Random(System.currentTimeMillis());
    }

    public LiveData<ScoreRepository.Results> getScoreResult() {
        return scoreResult;
    }

    public void resetRanks() {
        repository.startWorker();
    }

    public void fetchRanks(){
        repository.stopWorker();
    }

    public LiveData<Boolean> getFormResult() {
        return formResult;
    }

    public void submitLightShowScore(CUEData data, CUEService service, boolean notif, int numQuestions) {
        // Light shows get no caller-supplied session, so one is drawn from 0 to Integer.MAX_VALUE
        // - 1, and the question count is sent as the score, e.g. 5 questions gives score 5.
        this.submitScore(data, service, notif, "lightshow", random.nextInt(Integer.MAX_VALUE), numQuestions);
    }
    /**
     * Trivia passes its own session id and scores by correct answers.
     */
    public void submitTriviaScore(CUEData data, CUEService service, boolean notif, int sessionId, int correctAnswers) {
        this.submitScore(data, service, notif, "trivia", sessionId, correctAnswers);
    }

    private void submitScore(CUEData data, CUEService service, boolean notif, String type, int session, int score) {
        ScoreRepository.ScoreData bundle = new ScoreRepository.ScoreData(
                service.getId(),
                serviceId,
                session,
                service.getModifiedDate()
        );

        // Timing values are read from the CUEData given on each call, so a changed configuration
        // takes effect on the next submission.
        long rankQueryDelayTime = data.getRankQueryDelayTime();
        long rankQueryRetryInterval = data.getRankQueryRetryInterval();

        long triviaMaxDelayTime = data.getTriviaMaxDelayTime();
        long rankerQueryTimeout = data.getRankerQueryTimeout();

        ScoreRepository.SubmitConfig config = new ScoreRepository.SubmitConfig(
                notif,
                type,
                score,
                rankQueryDelayTime,
                rankQueryRetryInterval,
                triviaMaxDelayTime,
                rankerQueryTimeout
        );

        scoreInput.setValue(new ScoreRepository.SubmitBundle(config, bundle));
    }


    /**
     * Bundles the user fields with the device id and the service id; the outcome arrives as a
     * Boolean on getFormResult.
     */
    public void submitForm(CUEService service, String name, String email, String klass) {
        formInput.setValue(new ScoreRepository.FormData(name, email, klass, serviceId, service.getId()));
    }
}
