/*
 * Runs the Facebook sign-in for a job that waits on it. newInstance stores the request and job id
 * as arguments, and onCreate starts FacebookLoginActivity once. onActivityResult resumes the job
 * on RESULT_OK, cancels it on any other result, then removes the fragment.
 */
package com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

import unnamed.Logs;

/**
 * A fragment without a view that runs FacebookLoginActivity for a waiting job: a sign-in resumes the
 * job, anything else cancels it.
 */
public class FacebookAuthFragment extends Fragment {
    private static final int REQUEST_LOGIN = 1;

    public static FacebookAuthFragment newInstance(FacebookAuthRequest request, JobId jobId) {
        FacebookAuthFragment fragment = new FacebookAuthFragment();
        Bundle args = new Bundle();
        args.putParcelable("request", request);
        args.putParcelable("job_id", jobId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started once; after a configuration change the result still arrives here.
        if (savedInstanceState == null) {
            Logs.info(this, "Starting Facebook sign-in for ", getArguments().getParcelable("request"));
            startActivityForResult(new Intent(getActivity(), FacebookLoginActivity.class), REQUEST_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        // The job id is read from the arguments, which survive recreation, so the right job is
        // resumed or cancelled even after a configuration change.
        JobId jobId = getArguments().getParcelable("job_id");
        if (resultCode == Activity.RESULT_OK) {
            JobManager.resume(getActivity(), jobId);
        } else {
            JobManager.cancel(getActivity(), jobId);
        }
        // A result can arrive after the activity saved its state, where a plain commit would
        // throw, so the removal allows state loss.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
