/*
 * Builds CUEToneViewModel instances tied to an existing CUEDataViewModel. It reuses that model's
 * Application and passes its cue data LiveData in as the tone source before returning the new
 * model.
 */
package com.selrodor.live.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CUEViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    private final CUEDataViewModel mDataViewModel;

    public CUEViewModelFactory(CUEDataViewModel mainModel) {
        super(mainModel.getApplication());
        mDataViewModel = mainModel;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel itself yields a
        // CUEToneViewModel; any other class throws.
        if (modelClass.isAssignableFrom(CUEToneViewModel.class)) {
            CUEToneViewModel toneModel = new CUEToneViewModel(mDataViewModel.getApplication());

            toneModel.setToneData(mDataViewModel.getCueData());

            //noinspection unchecked
            return (T) toneModel;
        }
        throw new IllegalArgumentException("Can't create instance of " + modelClass.getName());
    }
}
