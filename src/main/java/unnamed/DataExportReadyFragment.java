/*
 * Builds the ready-export screen from its layout and binds it to the shared export state. The view
 * model comes from the activity, so the state is the same one other export screens use. When the
 * view is created, polling stops and the ready state is dismissed.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lorsatia.appsupport.AppSupportDataBinderMapper;
import com.lorsatia.appsupport.R;
import com.lorsatia.appsupport.dataexport.DataExportViewModel;

/**
 * The data-export screen of a ready export. Showing it counts as seeing the export (its
 * notification goes away); the button opens the download in the browser.
 */
public class DataExportReadyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_export_ready, container, false);
        final DataExportViewModel viewModel = new ViewModelProvider(requireActivity()).get(DataExportViewModel.class);
        // The binding comes from the mapper for this layout and is cast to ReadyStateBinding; no
        // binding component is passed.
        ReadyStateBinding binding = (ReadyStateBinding) new AppSupportDataBinderMapper()
                .getDataBinder(null, view, R.layout.fragment_data_export_ready);
        // With the view's lifecycle owner set, changes to the state LiveData rebind the screen
        // only while this view exists.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setState(viewModel.getStateLiveData());
        binding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app handles a view intent for the download uri, the uri is shown
                // as a long toast instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, ExportDataSource.downloadUri()));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(requireContext(), ExportDataSource.downloadUri().toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // These run on every view creation, including after recreation.
        viewModel.stopPolling();
        viewModel.dismissReady();
        return binding.getRoot();
    }
}
