package com.lorsatia.appsupport.feedback;

import android.app.Application;

import androidx.lifecycle.t;
import androidx.lifecycle.u;

import unnamed.rs0;

/**
 * Every view model built by this factory shares one use case, and therefore one submit state.
 */
public final class FeedbackViewModelFactory extends u.d {
    private final Application application;
    private final FeedbackUseCase feedbackUseCase;

    public FeedbackViewModelFactory(Application application) {
        super();
        rs0.b(application, "application");
        this.application = application;
        feedbackUseCase = new FeedbackUseCase(this.application);
    }

    @Override
    public <T extends t> T a(Class<T> modelClass) {
        rs0.b(modelClass, "modelClass");
        return (T) (new FeedbackViewModel(this.application, this.feedbackUseCase));
    }

}
