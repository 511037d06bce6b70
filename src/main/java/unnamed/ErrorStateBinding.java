package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

/**
 * Binds fragment_data_export_error (slots: 0 root, 1 title, 2 description, 3 button) to the
 * export state; an empty message keeps the layout's error description.
 */
public class ErrorStateBinding extends ViewDataBinding {
    public final NestedScrollView scrollView;
    public final TextView titleText;
    public final TextView descriptionText;
    public final Button positiveButton;
    private LiveData<ReadyState> stateData;
    private boolean dirty = true;

    public ErrorStateBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, null, null));
    }

    private ErrorStateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        scrollView = (NestedScrollView) bindings[0];
        titleText = (TextView) bindings[1];
        descriptionText = (TextView) bindings[2];
        positiveButton = (Button) bindings[3];
        for (Object view : bindings) {
            ((View) view).setTag(null);
        }
        setRootTag(root);
        invalidateAll();
    }

    public void setState(LiveData<ReadyState> state) {
        updateLiveDataRegistration(0, state);
        stateData = state;
        invalidateAll();
    }

    @Override
    public boolean hasPendingUpdates() {
        return dirty;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        ReadyState state = stateData != null ? stateData.getValue() : null;
        if (state == null) {
            return;
        }
        titleText.setText(state.getTitleRes());
        if (!state.getMessage().isEmpty()) {
            BindingAdapters.setText(descriptionText, state.getMessage());
        }
        positiveButton.setText(state.getPositiveButtonRes());
    }
}
