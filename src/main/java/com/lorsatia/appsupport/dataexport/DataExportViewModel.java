/*
 * Builds the export screen state and exposes it as a MediatorLiveData of ReadyState.
 * ExportDataSource provides three sources: progress status, request results and notices. Each
 * builds a ReadyState and hands it to the repository through saveState instead of setting the
 * mediator. The mediator's value is set only at construction and by TitleObserver, which parses
 * strings from the repository's screen-state store. Notices also post their message as a one-shot
 * Event on titleLiveData. The public action methods forward to the data source or to
 * NotificationHelper.
 */
package com.lorsatia.appsupport.dataexport;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lorsatia.appsupport.R;
import com.lorsatia.appsupport.dataexport.ready.NotificationHelper;

import unnamed.Event;
import unnamed.ExportDataSource;
import unnamed.ExportNotice;
import unnamed.ExportProgress;
import unnamed.ExportStore;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PreferenceItem;
import unnamed.ReadyState;

public final class DataExportViewModel extends AndroidViewModel {
  /**
   * This is the mediator built in the constructor; the builders read its current value to carry
   * fields forward.
   */
  private final LiveData<ReadyState> stateLiveData;
  private final MutableLiveData<Event<String>> titleLiveData;
  /**
   * Preference item from the repository's screen-state store; TitleObserver parses each string it
   * emits into the mediator's ReadyState.
   */
  private final PreferenceItem<String> titleSource;
  private final ExportStore repository;
  private final ExportDataSource dataSource;
  private final NotificationHelper readyChecker;

  public final LiveData<ReadyState> getStateLiveData() {
    return this.stateLiveData;
  }

  public final void requestExport() {
    this.dataSource.requestExport();
  }

  public final void refreshStatus() {
    this.dataSource.refreshStatus();
  }

  public final void stopPolling() {
    this.dataSource.stopPolling();
  }

  public final void stopExport() {
    this.dataSource.stopExport();
  }

  /**
   * This method and dismissReady forward to NotificationHelper and do not touch the state
   * LiveData.
   */
  public final void resetReadyState() {
    this.readyChecker.cancelStatusCheck();
  }

  public final void dismissReady() {
    this.readyChecker.acknowledgeExport();
  }

  public final LiveData<Event<String>> getTitleLiveData() {
    return this.titleLiveData;
  }

  // The message is only kept for the ready state; without a new one the current one stays.
  private final ReadyState buildStateFromProgress(ExportProgress progress) {
    Integer reportedProgress = progress.getProgress();
    // A missing progress becomes 0 and negative values are clamped, so -5 gives 0 and 40 stays 40.
    int clampedProgress = Math.max(0, reportedProgress != null ? reportedProgress.intValue() : 0);
    int state = progress.getState();
    String message = null;
    if(state == 2) {
      String reportedMessage = progress.getMessage();
      if(reportedMessage != null) {
        message = reportedMessage;
      } else {
        ReadyState current = this.stateLiveData.getValue();
        if(current != null) {
          message = current.getMessage();
        }
      }
    }

    // A missing timestamp becomes 0L, and a null message becomes the empty string, which is the
    // case for every state except 2.
    Long timestamp = progress.getTimestamp();
    return new ReadyState(progress.getState(), this.titleTextRes(progress.getState()), this.positiveButtonTextRes(progress.getState()), this.negativeButtonTextRes(progress.getState()), clampedProgress, message != null ? message : "", timestamp != null ? timestamp.longValue() : 0L);
  }

  private final ReadyState buildStateFromNotice(ExportNotice notice) {
    ReadyState newState;
    ReadyState current;
    if((current = this.stateLiveData.getValue()) != null) {
      int state = notice.getState();
      Integer reportedProgress = notice.getProgress();
      // If the notice has no progress, the current one carries over; for example, current 30 with
      // null gives 30, and a notice of -2 gives 0. Title, button resources, message and timestamp
      // also come from the current state.
      int progress = Math.max(0, reportedProgress != null?reportedProgress.intValue():current.getProgress());
      String message = current.getMessage();
      newState = new ReadyState(state, current.getTitleRes(), current.getPositiveButtonRes(), current.getNegativeButtonRes(), progress, message, current.getTimestamp());
    } else {
      // With no current state, the notice's state starts with default labels, zero progress, an
      // empty message and timestamp 0.
      newState = this.newState(notice.getState());
    }

    return newState;
  }

  private final ReadyState stateForStatusCode(int statusCode) {
    // Status 1 or 2 gives the in-progress state 1; anything else, including 0, gives the error
    // state -1. For example, 2 gives 1 and 5 gives -1.
    return this.newState(statusCode != 0 && (statusCode == 1 || statusCode == 2) ? 1 : -1);
  }

  private final ReadyState newState(int state) {
    return new ReadyState(state, this.titleTextRes(state), this.positiveButtonTextRes(state), this.negativeButtonTextRes(state), 0, "", 0L);
  }

  private final int titleTextRes(int newState) {
    // Unknown states such as 3 fall back to the default title.
    switch(newState) {
    case -1:
      return R.string.as_de_title_info_state_error;
    case 0:
      return R.string.as_de_title_info_state_default;
    case 1:
      return R.string.as_de_title_info_state_in_progress;
    case 2:
      return R.string.as_de_title_info_state_ready;
    default:
      return R.string.as_de_title_info_state_default;
    }
  }

  private final int positiveButtonTextRes(int newState) {
    // Only 0, 2 and 3 have their own cases; -1, 1 and any other state get the "none" label.
    switch(newState) {
    case 0:
      return R.string.as_de_button_positive_state_none;
    case 2:
      return R.string.as_de_button_positive_state_ready;
    case 3:
      return R.string.as_de_button_positive_state_contact;
    default:
      return R.string.as_de_button_positive_state_none;
    }
  }

  private final int negativeButtonTextRes(int newState) {
    // The negative label is the same for every state.
    return R.string.as_de_button_negative_state_none;
  }

  private final void saveState(ReadyState newState) {
    this.repository.saveScreenState(newState);
  }

  /**
   * These static accessors let the function reference classes reach the private lookups.
   */
  public static final int titleResFor(DataExportViewModel viewModel, int state) {
    return viewModel.titleTextRes(state);
  }

  public static final int positiveButtonTextResFor(DataExportViewModel viewModel, int state) {
    return viewModel.positiveButtonTextRes(state);
  }

  public static final int negativeButtonTextResFor(DataExportViewModel viewModel, int state) {
    return viewModel.negativeButtonTextRes(state);
  }

  public DataExportViewModel(Application application) {
    super(application);
    Intrinsics.checkNotNullParameter(application, "application");
    this.repository = ExportStore.Companion.getInstance(application);
    this.readyChecker = new NotificationHelper(application);
    this.dataSource = new ExportDataSource(application);
    this.titleSource = this.repository.getScreenStateStore();
    this.titleLiveData = new MutableLiveData<>();
    final MediatorLiveData<ReadyState> mediator = new MediatorLiveData<>();
    // The screen starts in state 0 until a source emits.
    mediator.setValue(this.newState(0));
    mediator.addSource(this.titleSource, new TitleObserver(mediator, this));
    mediator.addSource(this.dataSource.getStatus(), new Observer<ExportProgress>() {
      @Override
      public final void onChanged(ExportProgress payload) {
        // A null progress payload is saved as the error state -1.
        if(payload != null) {
          DataExportViewModel.this.saveState(DataExportViewModel.this.buildStateFromProgress(payload));
        } else {
          DataExportViewModel.this.saveState(DataExportViewModel.this.newState(-1));
        }

      }
    });
    mediator.addSource(this.dataSource.getRequestResults(), new Observer<Event<Integer>>() {
      @Override
      public final void onChanged(Event<Integer> event) {
        if(event != null) {
          Integer content = event.getContent();
          if(content != null) {
            int status = content.intValue();
            // Status 1 starts ready tracking before the state is saved; afterwards the data source
            // is asked to refresh the status for any status.
            if(status == 1) {
              DataExportViewModel.this.readyChecker.startStatusTracking();
            }

            DataExportViewModel.this.saveState(DataExportViewModel.this.stateForStatusCode(status));
            DataExportViewModel.this.refreshStatus();
          }

        }
      }
    });
    mediator.addSource(this.dataSource.getNotices(), new Observer<Event<ExportNotice>>() {
      @Override
      public final void onChanged(Event<ExportNotice> event) {
        if(event != null) {
          ExportNotice notice = event.getContent();
          if(notice != null) {
            DataExportViewModel.this.saveState(DataExportViewModel.this.buildStateFromNotice(notice));
            // The notice's message is posted as a separate Event, so it is not part of the saved
            // state.
            DataExportViewModel.this.titleLiveData.setValue(new Event(notice.getMessage()));
          }

        }
      }
    });
    // A mediator only observes its sources while it has an active observer, which can only be
    // added after construction, so this field is set before any source callback reads it.
    this.stateLiveData = mediator;
  }
}
