/*
 * Hosts the data export flow and swaps fragments to match the view model's state. onCreate first
 * checks that the theme sets every required style attribute, then inflates the layout and wires
 * the toolbar. It then gets DataExportViewModel and observes its state LiveData, replacing the
 * fragment on each non-null state. onStart asks the view model to refresh the status each time the
 * screen becomes visible. findViewCached memoizes findViewById lookups in a map that is created on
 * first use.
 */
package com.lorsatia.appsupport.dataexport;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorsatia.appsupport.R;

import java.util.HashMap;

import unnamed.DataExportDefaultFragment;
import unnamed.DataExportErrorFragment;
import unnamed.DataExportReadyFragment;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ReadyState;

public final class DataExportActivity extends AppCompatActivity {
  private DataExportViewModel viewModel;
  private HashMap _$_findViewCache;
  /**
   * Theme attributes that onCreate requires; each must resolve to a non-zero resource id, or the
   * activity throws before inflating its layout.
   */
  private final int[] requiredAttributes;

  public DataExportActivity() {
    this.requiredAttributes = new int[]{R.attr.as_de_style_button_positive, R.attr.as_de_style_button_negative, R.attr.as_de_color_statusbar, R.attr.as_de_style_toolbar, R.attr.as_de_style_appbar};
  }

  private final void showFragment(int stateId) {
    Object fragment = null;
    // State codes map as follows: -1 gives the error fragment, 0, 1 and 3 give the default
    // fragment, and 2 gives the ready fragment. Any other code leaves fragment null, so the
    // current fragment stays.
    switch(stateId) {
    case -1:
      fragment = new DataExportErrorFragment();
      break;
    case 0:
    case 1:
      fragment = new DataExportDefaultFragment();
      break;
    case 2:
      fragment = new DataExportReadyFragment();
      break;
    case 3:
      fragment = new DataExportDefaultFragment();
      break;
    }

    if(fragment != null) {
      // replace rather than add keeps a single state fragment in the container.
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.fragment_container, (Fragment) fragment);
      transaction.commit();
    }

  }

  private final void setToolbarTextAppearance(int styleResId) {
    ((Toolbar) this.findViewCached(com.lorsatia.appsupport.R.id.toolbar)).setTitleTextAppearance(this, styleResId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TypedArray appearance = this.getTheme().obtainStyledAttributes(this.requiredAttributes);

    int index;
    try {
      index = 0;

      for(int count = this.requiredAttributes.length; index < count; ++index) {
        // getResourceId returns the default 0 for an attribute the theme leaves unset, so the
        // first missing attribute fails fast.
        if(appearance.getResourceId(index, 0) == 0) {
          throw new IllegalStateException("You did not set all requiredAttributes in your theme, did you? (For the buttons, try @style/Widget.AppCompat.Button[.Colored].)");
        }
      }
    } finally {
      // Recycling in finally returns the TypedArray even when the check throws.
      appearance.recycle();
    }

    // The content view must be set before the toolbar lookups below, or findViewById would find
    // nothing.
    this.setContentView(R.layout.activity_data_export);
    this.setSupportActionBar((Toolbar) this.findViewCached(com.lorsatia.appsupport.R.id.toolbar));
    ((Toolbar) this.findViewCached(com.lorsatia.appsupport.R.id.toolbar)).setNavigationOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // The toolbar's navigation icon closes the screen.
        DataExportActivity.this.finish();
      }
    }));
    appearance = this.getTheme().obtainStyledAttributes(new int[]{R.attr.as_de_textappearance_toolbar_title});

    try {
      // index is reused here to hold a style resource id, not a loop position; this attribute is
      // not in requiredAttributes, so it is not checked.
      index = appearance.getResourceId(0, 0);
      this.setToolbarTextAppearance(index);
    } finally {
      appearance.recycle();
    }

    // ViewModelProvider keeps the same view model across configuration changes of this activity.
    ViewModel provided = new ViewModelProvider(this).get(DataExportViewModel.class);
    // Throws if the provider returned null; the message is only a label for the Kotlin null check.
    Intrinsics.checkNotNullExpressionValue(provided, "ViewModelProviders.of(th\u2026ortViewModel::class.java)");
    DataExportViewModel created = (DataExportViewModel) provided;
    this.viewModel = created;
    DataExportViewModel currentViewModel = this.viewModel;
    if(currentViewModel != null) {
      // The observer follows this activity's lifecycle, and null states are ignored.
      currentViewModel.getStateLiveData().observe(this, new Observer<ReadyState>() {
        @Override
        public final void onChanged(ReadyState it) {
          if(it != null) {
            DataExportActivity.this.showFragment(it.getState());
          }

        }
      });
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
      throw null;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    DataExportViewModel currentViewModel = this.viewModel;
    if(currentViewModel != null) {
      // Each start asks for a fresh status; the results come back through the view model's state
      // LiveData and the observer registered in onCreate.
      currentViewModel.refreshStatus();
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
      throw null;
    }
  }

  public View findViewCached(int id) {
    if(this._$_findViewCache == null) {
      this._$_findViewCache = new HashMap();
    }

    View view = (View) this._$_findViewCache.get(id);
    // A null lookup is stored but still counts as a miss, so a later call tries findViewById
    // again.
    if(view == null) {
      view = this.findViewById(id);
      this._$_findViewCache.put(id, view);
    }

    return view;
  }
}
