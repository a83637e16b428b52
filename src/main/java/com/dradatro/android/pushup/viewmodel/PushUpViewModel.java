package com.dradatro.android.pushup.viewmodel;

import android.content.Context;

import com.dradatro.android.common.util.settings.SettingsInitializer;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * This app's view model: the settings with the app's own groups, the state of the main screen
 * and the statistics shown.
 */
public class PushUpViewModel extends ViewModel {

    private final MainViewModel mainViewModel = new MainViewModel();
    private final HistoryViewModel historyViewModel = new HistoryViewModel();

    private PushUpViewModel(Context context) {
        super(context, new PushUpSettingsViewModel());
    }

    /**
     * Makes the view model of this process; its settings are read from the context's default
     * shared preferences.
     */
    public static PushUpViewModel initialize(Context context) {
        SettingsInitializer.init(context);
        PushUpViewModel viewModel = new PushUpViewModel(context);
        setInstance(viewModel);
        return viewModel;
    }

    public static PushUpViewModel getInstance() {
        return (PushUpViewModel) ViewModel.getInstance();
    }

    @Override
    public PushUpSettingsViewModel getSettingsViewModel() {
        return (PushUpSettingsViewModel) super.getSettingsViewModel();
    }

    public MainViewModel getMainViewModel() {
        return mainViewModel;
    }

    public HistoryViewModel getHistoryViewModel() {
        return historyViewModel;
    }
}
