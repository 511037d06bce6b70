package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.lorsatia.appsupport.R;

/**
 * Binds fragment_data_export_default (slots: 0 root, 1 title, 2 description, 3 positive button,
 * 4 negative button) to the export state: the request button shows unless an export is running
 * (state 1), the cancel button only while one is.
 */
public class DefaultStateBinding extends ViewDataBinding {
    public final NestedScrollView scrollView;
    public final TextView titleText;
    public final TextView descriptionText;
    public final Button positiveButton;
    public final Button negativeButton;
    private LiveData<ReadyState> stateData;
    private boolean dirty = true;

    public DefaultStateBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, 5);
    }

    /** For a layout of the same first four slots; the negative button is slot 4, if there is one. */
    protected DefaultStateBinding(DataBindingComponent bindingComponent, View view, int slots) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, slots, null, null));
    }

    private DefaultStateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        scrollView = (NestedScrollView) bindings[0];
        titleText = (TextView) bindings[1];
        descriptionText = (TextView) bindings[2];
        positiveButton = (Button) bindings[3];
        negativeButton = bindings.length > 4 ? (Button) bindings[4] : null;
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

    /** The state to bind now, null when there is none; the binding is then up to date. */
    protected ReadyState takeState() {
        dirty = false;
        return stateData != null ? stateData.getValue() : null;
    }

    /** An empty message keeps the layout's description; in progress it also shows the percentage. */
    @Override
    protected void executeBindings() {
        ReadyState state = takeState();
        if (state == null) {
            return;
        }
        titleText.setText(state.getTitleRes());
        String description = state.getMessage().isEmpty()
                ? descriptionText.getResources().getString(R.string.as_de_description_state_default)
                : state.getMessage();
        if (state.getState() == 1) {
            description = description + " (" + state.getProgress() + "%)";
        }
        BindingAdapters.setText(descriptionText, description);
        positiveButton.setText(state.getPositiveButtonRes());
        positiveButton.setVisibility(state.getState() == 1 ? View.GONE : View.VISIBLE);
        negativeButton.setText(state.getNegativeButtonRes());
        negativeButton.setVisibility(state.getState() == 1 ? View.VISIBLE : View.GONE);
    }
}
