/*
 * Builds FeedbackViewModel instances for ViewModelProvider. The factory creates one
 * FeedbackUseCase in its constructor and passes it to every view model it builds. As a result, all
 * of them share one submit state and one configuration snapshot.
 */
package com.lorsatia.appsupport.feedback;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final Application application;
    private final FeedbackUseCase feedbackUseCase;

    public FeedbackViewModelFactory(Application application) {
        super();
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
        feedbackUseCase = new FeedbackUseCase(this.application);
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        return (T) (new FeedbackViewModel(this.application, this.feedbackUseCase));
    }

}
