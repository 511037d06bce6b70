/*
 * Builds the default data-export view, binds it to the state of the activity-scoped
 * DataExportViewModel, and wires its two buttons. The positive button either refreshes the status
 * or requests an export, depending on the current state. The negative button stops the export and
 * resets the ready state.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lorsatia.appsupport.AppSupportDataBinderMapper;
import com.lorsatia.appsupport.R;
import com.lorsatia.appsupport.dataexport.DataExportViewModel;

/**
 * The data-export screen for states 0, 1 and 3: request an export, or cancel the running one.
 */
public class DataExportDefaultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_export_default, container, false);
        // Scoping the view model to the activity shares one instance, and its state, with the
        // other data-export fragments of that activity.
        final DataExportViewModel viewModel = new ViewModelProvider(requireActivity()).get(DataExportViewModel.class);
        DefaultStateBinding binding = (DefaultStateBinding) new AppSupportDataBinderMapper()
                .getDataBinder(null, view, R.layout.fragment_data_export_default);
        // Giving the binding the view's lifecycle owner lets the bound LiveData update the layout
        // only while this view exists.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setState(viewModel.getStateLiveData());
        binding.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null value, before any state has been posted, takes the export branch.
                ReadyState state = viewModel.getStateLiveData().getValue();
                // State 3 (contact) only asks the server again; every other state requests an export.
                if (state != null && state.getState() == 3) {
                    viewModel.refreshStatus();
                } else {
                    viewModel.requestExport();
                }
            }
        });
        binding.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.stopExport();
                viewModel.resetReadyState();
            }
        });
        return binding.getRoot();
    }
}
