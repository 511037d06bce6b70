package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the panel settings pages. The panel's attributes come in the arguments under
 * "attributes"; the page shows them once its view exists and writes them back when it is left.
 */
public abstract class BaseSettingsFragment extends Fragment {

    protected CloudAccount attributes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            attributes = getArguments().getParcelable("attributes");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateSelection();
    }

    @Override
    public void onPause() {
        saveViewOptions();
        super.onPause();
    }

    /**
     * Marks the controls that match the attributes.
     */
    public abstract void updateSelection();

    /**
     * Writes the marked controls to the attributes.
     */
    public abstract void saveViewOptions();
}
