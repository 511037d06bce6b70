/*
 * Builds the error view for data export and binds it to the same activity-scoped
 * DataExportViewModel state as the other export screens. Its only button calls requestExport
 * again. Unlike the default screen, it has no negative button and does not check the current state
 * before requesting.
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
 * The data-export screen after a failed request or status check; its button requests again.
 */
public class DataExportErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_export_error, container, false);
        final DataExportViewModel viewModel = new ViewModelProvider(requireActivity()).get(DataExportViewModel.class);
        // The cast holds only while the layout id passed to the mapper is the one that
        // ErrorStateBinding was generated for.
        ErrorStateBinding binding = (ErrorStateBinding) new AppSupportDataBinderMapper()
                .getDataBinder(null, view, R.layout.fragment_data_export_error);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setState(viewModel.getStateLiveData());
        binding.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.requestExport();
            }
        });
        return binding.getRoot();
    }
}
