/*
 * Observes the view model's screen-state preference and sets the mediator to each parsed
 * ReadyState. It passes three function references so that ReadyState.Companion.fromString can
 * resolve the title and button resources from the view model.
 */
package com.lorsatia.appsupport.dataexport;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import unnamed.ReadyState;

final class TitleObserver implements Observer {
  final MediatorLiveData<ReadyState> $mediator;
  final DataExportViewModel this$0;

  public final void onTitleChanged(String it) {
    // Null strings are skipped, so the mediator keeps its current value.
    if(it != null) {
      String serialized = it;
      this.$mediator.setValue(ReadyState.Companion.fromString(serialized, new TitleFunction(this.this$0), new PositiveButtonFunction(this.this$0), new NegativeButtonFunction(this.this$0)));
    }
  }

  @Override
  public void onChanged(Object value) {
    // The untyped callback casts to String; any other value type throws ClassCastException.
    this.onTitleChanged((String)value);
  }

  TitleObserver(MediatorLiveData mediator, DataExportViewModel viewModel) {
    this.$mediator = mediator;
    this.this$0 = viewModel;
  }
}
