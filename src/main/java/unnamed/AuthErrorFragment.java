/*
 * A fragment with no view that runs the sign-in intent of an AuthException and then settles the
 * job named by the JobId. Approval resumes the job; any other result cancels it. The fragment then
 * removes itself.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * A fragment without a view that starts the intent of an {@link AuthException} (the user grants
 * access) and then resumes the job that failed, or cancels it when the user declined.
 */
public class AuthErrorFragment extends Fragment {
    static final int REQUEST_AUTH = 1;

    private AuthException exception;
    private JobId jobId;

    public static AuthErrorFragment newInstance(AuthException exception, JobId jobId) {
        Bundle args = new Bundle();
        args.putParcelable("com.filemanager.explorer.EXCEPTION", exception);
        args.putParcelable("com.filemanager.explorer.ID", jobId);
        AuthErrorFragment fragment = new AuthErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exception = getArguments().getParcelable("com.filemanager.explorer.EXCEPTION");
        jobId = getArguments().getParcelable("com.filemanager.explorer.ID");
        // The intent is launched only on first creation. A recreated fragment waits for
        // onActivityResult instead of starting the sign-in again.
        if (savedInstanceState == null) {
            Intent intent = exception.getIntent();
            if (intent != null) {
                startActivityForResult(intent, REQUEST_AUTH);
            } else {
                // With no intent the job cannot be authorised, so it is cancelled at once.
                finish(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTH) {
            // Any result other than RESULT_OK, including the user backing out, cancels the job.
            finish(resultCode == Activity.RESULT_OK);
        }
    }

    private void finish(boolean granted) {
        if (granted) {
            JobManager.resume(getActivity(), jobId);
        } else {
            JobManager.cancel(getActivity(), jobId);
        }
        // finish can run from onCreate or from onActivityResult. Allowing state loss keeps the
        // removal from throwing if the state was already saved.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
