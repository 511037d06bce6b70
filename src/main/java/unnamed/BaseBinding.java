/*
 * Declares the views of the export-ready layout as public final fields and keeps the screen's
 * state as LiveData. The constructor only stores what it is given. The state is read through
 * getState and written through the abstract setState, so the binding class that extends this one
 * decides how a new state reaches the views.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

/**
 * Views and state of the layout fragment_data_export_ready; ReadyStateBinding binds them.
 */
public abstract class BaseBinding extends ViewDataBinding {
    public final Barrier barrierOl;
    public final Button actionButton;
    public final TextView attemptsText;
    public final TextView daysText;
    public final TextView info1;
    public final TextView info2;
    public final TextView info3;
    public final TextView info4;
    public final NestedScrollView scrollView;
    public final TextView olLi1;
    public final TextView olLi2;
    public final TextView olLi3;
    public final TextView olLi4;
    public final TextView descriptionText;
    public final TextView titleText;

    /**
     * Starts as null, so getState returns null until a subclass assigns this field.
     */
    protected LiveData<ReadyState> stateData;

    protected BaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                          Barrier barrierOl, Button actionButton, TextView attemptsText, TextView daysText,
                          TextView info1, TextView info2, TextView info3, TextView info4,
                          NestedScrollView scrollView, TextView olLi1, TextView olLi2, TextView olLi3,
                          TextView olLi4, TextView descriptionText, TextView titleText) {
        // ViewDataBinding uses localFieldCount as the number of observable local fields it tracks
        // for this binding.
        super(bindingComponent, root, localFieldCount);
        this.barrierOl = barrierOl;
        this.actionButton = actionButton;
        this.attemptsText = attemptsText;
        this.daysText = daysText;
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.scrollView = scrollView;
        this.olLi1 = olLi1;
        this.olLi2 = olLi2;
        this.olLi3 = olLi3;
        this.olLi4 = olLi4;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }

    public LiveData<ReadyState> getState() {
        return stateData;
    }

    /**
     * Each subclass supplies this. It stores the LiveData and binds it to the views above.
     */
    public abstract void setState(LiveData<ReadyState> state);
}
