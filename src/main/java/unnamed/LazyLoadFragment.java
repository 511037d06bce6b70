package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class LazyLoadFragment extends Fragment {
    /**
     * Per instance, so each fragment tracks its own flag. After it loads, later
     * onCreate calls on that instance skip loading.
     */
    protected boolean dataLoaded;

    protected FragmentHost listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof FragmentHost) {
            listener = (FragmentHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //load here unless the data has already been loaded
        if (!dataLoaded) {
            loadData();
            dataLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs regardless of dataLoaded, so becoming visible while attached always reloads.
        if(isVisibleToUser && listener != null){
            loadData();
            dataLoaded = true;
        }
    }

    /**
     * In here you'll load content to present in the fragment
     */
    public abstract void loadData();
}
