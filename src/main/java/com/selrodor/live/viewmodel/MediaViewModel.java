/*
 * Runs three independent request and result pipelines over MediaRepository: an image request built
 * from bytes and a screen size, a URI request built from a name, an image URI, a title and a
 * screen size, and a plain text request. Each submit method sets a MutableLiveData, and
 * Transformations.switchMap swaps in the repository's LiveData for the newest request, so
 * observers of an older result stop receiving it. Sharing skips LiveData and goes straight to
 * ShareJobScheduler.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.repository.MediaRepository;
import com.selrodor.live.utils.audio.MediaUtils;
import com.selrodor.live.utils.audio.ShareJobScheduler;

public class MediaViewModel extends AndroidViewModel {
    private final MutableLiveData<MediaRepository.ImageRequest> pairInput = new MutableLiveData<>();
    /**
     * The lambda reads repository only when an input is set, which is after the constructor
     * assigns it, so the field being null during initialization is never seen here.
     */
    private final LiveData<MediaUtils.ImageResult> imageInput = Transformations.switchMap(pairInput, request -> this.repository.loadImage(request));
    private final MutableLiveData<MediaRepository.UriRequest> pairResult = new MutableLiveData<>();
    private final LiveData<Pair<String, Uri>> textInputResult = Transformations.switchMap(pairResult, request -> this.repository.loadUri(request));
    private final MutableLiveData<String> textInput = new MutableLiveData<>();
    private final LiveData<String> textResult = Transformations.switchMap(textInput, request -> this.repository.loadDelayed(request));
    private MediaRepository repository;

    public MediaViewModel(Application application) {
        super(application);
        repository = new MediaRepository(application);
    }

    public LiveData<Pair<String, Uri>> getPairResult(){
        return textInputResult;
    }

    public LiveData<String> getTextResult() {
        return textResult;
    }

    public LiveData<MediaUtils.ImageResult> getImageResult() {
        return imageInput;
    }

    /**
     * setValue must run on the main thread; submitting again before a load finishes switches
     * observers to the new load.
     */
    public void submitImage(byte[] request, int screenSize) {
        pairInput.setValue(new MediaRepository.ImageRequest(request, screenSize));
    }

    public void submitPair(String name, Uri image, String videoTitle, int screenSize) {
        pairResult.setValue(new MediaRepository.UriRequest(name, image, videoTitle, screenSize));
    }

    public void submitText(String request) {
        textInput.setValue(request);
    }

    /**
     * Schedules a background share job with the given flags and Uri; callers get no result back
     * from this method.
     */
    public void saveToUri(int flags, Uri uri){
        ShareJobScheduler.scheduleVideoBoardShare(getApplication(), flags, uri);
    }
}
