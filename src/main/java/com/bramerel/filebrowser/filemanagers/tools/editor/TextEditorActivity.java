/*
 * Hosts one text editor fragment for the file URI carried by the launching intent and acts as its
 * EditorHost, owning the floating action button the fragment uses to save. onCreate adds the
 * fragment under the tag "TextEditor" only on a fresh start. Back presses and the toolbar home
 * button look the fragment up by that tag. If it reports unsaved changes, a discard dialog is
 * shown, and its positive answer completes the back navigation.
 */
package com.bramerel.filebrowser.filemanagers.tools.editor;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.widget.EditorHost;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import unnamed.BaseActivity;
import unnamed.BaseDialogFragment;
import unnamed.DialogCallback;
import unnamed.DiscardChangesDialog;
import unnamed.Logs;

public class TextEditorActivity extends BaseActivity implements EditorHost {

    private FloatingActionButton fab;

    @Override
    public void onDialogAction(String tag, DialogCallback.ButtonType button) {
        // A positive answer on "ConfirmDiscard" goes straight to the base back handling, skipping
        // this class's onBackPressed so the unsaved-change check does not reopen the dialog; any
        // other button only dismisses it, and other tags go to the base activity.
        switch(tag) {
            case "ConfirmDiscard":
                switch(button) {
                    case Positive:
                        super.onBackPressed();
                        break;
                    default:
                        break;
                }
                break;
            default:
                super.onDialogAction(tag, button);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The lookup uses the tag given in onCreate; if no such fragment exists or it is another
        // type, back behaves normally.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TextEditor");
        if(fragment instanceof TextEditorFragment) {
            TextEditorFragment textEditorFragment = (TextEditorFragment) fragment;
            if(textEditorFragment.hasChanged()) {
                BaseDialogFragment frag = DiscardChangesDialog.newInstance();
                frag.setListener(this);
                frag.show(getSupportFragmentManager(), "ConfirmDiscard");
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logs.info(this, "onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.text_editor_activity);
        this.setupToolbar(0, false);
        this.setDrawerEnabled(false);
        this.fab = (FloatingActionButton)this.findViewById(R.id.fab);
        if(savedInstanceState == null) {
            Logs.info(this, "Creating a new text editor");
            // If cleanseUri yields null there is nothing to edit, so the activity finishes instead
            // of adding the fragment.
            Uri fileUri = UriUtils.cleanseUri(this.getIntent().getData());
            Logs.verbose(this, "Opening uri ", fileUri, " for editing");
            if(fileUri == null) {
                this.finish();
            } else {
                TextEditorFragment fragment = TextEditorFragment.newInstance(fileUri);
                this.fab.setOnClickListener(fragment);
                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.text_editor_container, fragment, "TextEditor");
                fragmentTransaction.commit();
            }
        } else {
            // On recreation the fragment manager restores the existing fragment, so none is added
            // here; onResume reconnects the fab to it.
            Logs.info(this, "Resuming text editor activity");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // Home is routed through onBackPressed so it gets the same discard check as the back
            // key.
            case android.R.id.home: {
                this.onBackPressed();
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fab view is new after recreation, so its click listener is set again from the
        // restored fragment on every resume.
        TextEditorFragment fragment = (TextEditorFragment)this.getSupportFragmentManager().findFragmentByTag("TextEditor");
        if(fragment != null) {
            this.fab.setOnClickListener(fragment);
        }
    }

    /**
     * The fab does not move here; raiseFab and hideFab ignore the offset.
     */
    @Override
    public void raiseFab(float offset) {
    }

    @Override
    public void hideFab(float offset) {
    }

    @Override
    public void setFabVisible(boolean visible) {
        if(visible) {
            this.fab.show();
            return;
        }
        this.fab.hide();
    }

    @Override
    public void setFabClickListener(View.OnClickListener onClickListener) {
        // The fragment calls this from onAttach, which can run while fragments are restored inside
        // super.onCreate, before fab is assigned.
        if(this.fab != null) {
            this.fab.setOnClickListener(onClickListener);
        }
    }
}
