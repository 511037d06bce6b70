package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds fragment_data_export_error (slots: 0 root, 1 title, 2 description, 3 button) to the
 * export state; an empty message keeps the layout's error description.
 */
public class ErrorStateBinding extends DefaultStateBinding {

    public ErrorStateBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 4);
    }

    @Override
    protected void executeBindings() {
        ReadyState state = takeState();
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
