/*
 * Runs the feedback form. onCreate validates the shared FeedbackConfig, applies its theme and
 * obtains a FeedbackViewModel, then wires the category spinner, the LiveData observers, the input
 * listeners and the toolbar title. Input flows one way into the view model: the text watchers push
 * the email and description, the spinner pushes a category key, and picked images add screenshots.
 * The view model's LiveData flows back to drive header validation styling, the screenshot rows and
 * the loading, success and failure states. Views are fetched through findCachedView, and every
 * callback needs viewModel to be assigned first.
 */
package com.lorsatia.appsupport.feedback;

import android.app.Application;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorsatia.appsupport.R;
import com.lorsatia.appsupport.feedback.FeedbackViewModel.ValidationState;
import com.lorsatia.appsupport.feedback.FeedbackUseCase.SubmitState;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import unnamed.TextFadeKt;
import kotlin.Unit;
import unnamed.ViewVisibilityKt;

public final class FeedbackActivity extends AppCompatActivity {

  private FeedbackConfig config;
  /**
   * Assigned in onCreate before any observer or listener is registered; callbacks that find it
   * unset throw rather than continue with null.
   */
  private FeedbackViewModel viewModel;
  /**
   * Resolved on first use by reading the email header's current text colour.
   */
  private final Lazy defaultHeaderTextColor = LazyKt.lazy(new DefaultHeaderColor());
  /**
   * Resolved on first use from the feedbackTextError colour resource and applied to INVALID
   * headers.
   */
  private final Lazy errorHeaderTextColor = LazyKt.lazy(new ErrorHeaderColor());
  private HashMap viewCache;

  /**
   * Adapts a no-argument callback to TextWatcher; only onTextChanged forwards, so the callback
   * runs on every edit and reads the field's text itself.
   */
  private static final class TextChangedWatcher implements TextWatcher {

    private final Function0<Unit> onTextChanged;
    public TextChangedWatcher(Function0<Unit> onTextChanged) {
      Intrinsics.checkNotNullParameter(onTextChanged, "onTextChanged");
      this.onTextChanged = onTextChanged;
    }

    @Override
    public void afterTextChanged(Editable s) { }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      onTextChanged.invoke();
    }
  }

  private final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Position 0 is the placeholder entry, so categories start at index 1
      if (position > 0) {
        FeedbackViewModel viewModel = FeedbackActivity.this.viewModel;
        if (viewModel != null) {
          // Position p maps to key index p - 1, so position 2 selects the second key; this relies
          // on getCustomFields iterating its keys in the same order as the values that
          // setupCategorySpinner listed.
          viewModel.setCategory((String) CollectionsKt.toList(viewModel.getCustomFields().keySet()).get(position - 1));
        } else {
          // Reached only if the listener fires while viewModel is unset; it throws instead of
          // going on with null.
          Intrinsics.throwUninitializedPropertyAccessException("viewModel");
          throw null;
        }
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    config = FeedbackConfig.INSTANCE;
    // Runs before anything else, so a launch with any required string left empty fails with
    // IllegalStateException before the layout is built.
    config.validate();
    // The theme is set before super.onCreate and setContentView so that the inflated views use it.
    setTheme(config.getThemeRes());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);
    setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    Application app = getApplication();
    Intrinsics.checkNotNullExpressionValue(app, "application");
    // ViewModelProvider returns this activity's existing FeedbackViewModel across configuration
    // changes and calls the factory only when none exists yet.
    ViewModelProvider viewModelProvider = new ViewModelProvider(this, new FeedbackViewModelFactory(app));
    ViewModel feedbackViewModel = viewModelProvider.get(FeedbackViewModel.class);
    Intrinsics.checkNotNullExpressionValue(feedbackViewModel, "ViewModelProviders.of(th…ackViewModel::class.java)");
    this.viewModel = (FeedbackViewModel) feedbackViewModel;

    // A non-null bundle means the activity is being recreated; restoreState reads back what
    // onSaveInstanceState wrote into it.
    if (savedInstanceState != null && viewModel != null) {
      viewModel.restoreState(savedInstanceState);
    }

    // Each of these steps dereferences viewModel, so they must run after the assignment above.
    setupCategorySpinner();
    observeViewModel();
    setupListeners();
    setupToolbarTitle();
  }

  private void setupCategorySpinner() {
    // The support token goes first as the position-0 entry and the category labels follow, so
    // spinner position n corresponds to category key n - 1.
    ArrayList<String> categories = CollectionsKt.arrayListOf(viewModel.getSupportToken());
    categories.addAll(viewModel.getCustomFields().values());

    final CategorySpinnerAdapter categoryAdapter = new CategorySpinnerAdapter(
      this, categories, R.layout.list_item_feedback_category_spinner);
    AppCompatSpinner category = (AppCompatSpinner) findCachedView(R.id.category);
    Intrinsics.checkNotNullExpressionValue(category, "category");
    category.setAdapter(categoryAdapter);
  }

  /**
   * Registers four observers in turn; once viewModel is assigned, the nested checks all pass and
   * end at the return, and otherwise control falls through to the throw.
   */
  private void observeViewModel() {
    if (viewModel != null) {
      viewModel.getSubmitStateLiveData().observe(this, new Observer<SubmitState>() {
        @Override
        public final void onChanged(SubmitState t) {
          if (t != null) {
            // WORKING shows the progress bar, SUCCESS shows a toast and closes the activity, and
            // FAILURE restores the form and shows an error toast; any other state is ignored.
            switch (t) {
              case WORKING:
                setLoading(true);
                break;
              case SUCCESS:
                finishWithSuccess();
                break;
              case FAILURE:
                showSubmitError();
                break;
              default:
            }
          }
        }
      });
      FeedbackViewModel viewModel2 = this.viewModel;
      if (viewModel2 != null) {
        viewModel2.getScreenshotsLiveData().observe(this, new Observer<ArrayList<ScreenshotAttachment>>() {
          @Override
          public final void onChanged(ArrayList<ScreenshotAttachment> screenshots) {
            LinearLayout container = (LinearLayout) findCachedView(R.id.container);
            Intrinsics.checkNotNullExpressionValue(container, "container");
            // The first child of the container is not a screenshot row
            int filenameItemCount = container.getChildCount() - 1;
            // Rows are rebuilt only when the list holds more entries than there are rows: one
            // leading child plus 2 rows gives 2, so a 3-item list removes those 2 rows starting at
            // index 1 and adds 3. A list that is not longer leaves the rows as they are, and each
            // delete button removes its own row.
            if (screenshots.size() > filenameItemCount) {
              container.removeViews(1, filenameItemCount);
              Intrinsics.checkNotNullExpressionValue(screenshots, "screenshots");
              for (ScreenshotAttachment screenshotAttachment : screenshots) {
                container.addView(createScreenshotView(screenshotAttachment));
              }
            }
          }
        });
        viewModel2 = this.viewModel;
        if (viewModel2 != null) {
          viewModel2.getEmailState().observe(this, new Observer<ValidationState>() {
            @Override
            public final void onChanged(ValidationState state) {
              TextView textView = (TextView) findCachedView(R.id.emailHeader);
              Intrinsics.checkNotNullExpressionValue(textView, "emailHeader");
              View view = (ImageView) findCachedView(R.id.emailCheck);
              Intrinsics.checkNotNullExpressionValue(view, "emailCheck");
              // A null state is displayed as PENDING; the category and description observers do
              // the same.
              applyHeaderState(textView, view, state != null ? state : ValidationState.PENDING, R.string.feedback_email,
                      R.string.feedback_email_error);
            }
          });
          viewModel2 = this.viewModel;
          if (viewModel2 != null) {
            viewModel2.getCategoryState().observe(this, new Observer<ValidationState>() {
              @Override public final void onChanged(ValidationState s) {
                TextView textView = (TextView) findCachedView(R.id.categoryHeader);
                Intrinsics.checkNotNullExpressionValue(textView, "categoryHeader");
                View view = (ImageView) findCachedView(R.id.categoryCheck);
                Intrinsics.checkNotNullExpressionValue(view, "categoryCheck");
                applyHeaderState(textView, view, s != null ? s : ValidationState.PENDING, R.string.feedback_category,
                        R.string.feedback_category_error);
              }
            });
            viewModel2 = this.viewModel;
            if (viewModel2 != null) {
              viewModel2.getDescriptionState().observe(this, new Observer<ValidationState>() {
                @Override public final void onChanged(ValidationState s) {
                  TextView textView = (TextView) findCachedView(R.id.descriptionHeader);
                  Intrinsics.checkNotNullExpressionValue(textView, "descriptionHeader");
                  View view = (ImageView) findCachedView(R.id.descriptionCheck);
                  Intrinsics.checkNotNullExpressionValue(view, "descriptionCheck");
                  applyHeaderState(textView, view, s != null ? s : ValidationState.PENDING, R.string.feedback_message,
                          R.string.feedback_message_error);
                }
              });
              return;
            }
          }
        }
      }
    }
    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
    throw null;
  }

  private void setupListeners() {
    ((Button) findCachedView(R.id.submitButton)).setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        if (viewModel != null) {
          // submit runs only when isValid returns true; a click on an invalid form does nothing
          // more here.
          if (viewModel.isValid()) {
            viewModel.submit();
            return;
          }
          return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
      }
    });

    ((Button) findCachedView(R.id.addScreenshotButton)).setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        // Lets the user pick any image content; the result returns to onActivityResult under
        // SCREENSHOT_REQUEST_CODE.
        Intent pickPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhotoIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(pickPhotoIntent, "Select screenshot"),
          SCREENSHOT_REQUEST_CODE);
      }});

    ((EditText) findCachedView(R.id.email)).addTextChangedListener(new TextChangedWatcher(new emailChanged()));
    ((AppCompatSpinner) findCachedView(R.id.category)).setOnItemSelectedListener(new SpinnerSelectionListener());
    ((ImageView) findCachedView(R.id.categoryChevron)).setOnClickListener(new View.OnClickListener() {
      // Tapping the chevron opens the same dropdown as tapping the spinner.
      @Override public final void onClick(View view) {
        ((AppCompatSpinner) findCachedView(R.id.category)).performClick();
      }
    });
    ((EditText) findCachedView(R.id.description)).addTextChangedListener(new TextChangedWatcher(new descriptionChanged()));
  }

  private void setupToolbarTitle() {
    // Reads the theme attribute as_fb_title_in_toolbar and falls back to true when the theme does
    // not set it.
    TypedArray attributes = obtainStyledAttributes(new int[]{R.attr.as_fb_title_in_toolbar});
    boolean titleInToolbar = attributes.getBoolean(0, true);
    // When the attribute is true, the layout's own title is hidden and its text is copied onto the
    // toolbar.
    if (titleInToolbar) {
      TextView titleTextView = (TextView) findCachedView(R.id.titleTextView);
      Intrinsics.checkNotNullExpressionValue(titleTextView, "titleTextView");
      titleTextView.setVisibility(View.GONE);
      Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
      Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
      toolbar.setTitle(titleTextView.getText());
    }
    // Releases the TypedArray, which must not be read after this point.
    attributes.recycle();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The view model writes its state into the same bundle that onCreate later hands to
    // restoreState.
    super.onSaveInstanceState(outState);
    FeedbackViewModel viewModel = this.viewModel;
    if (viewModel != null) {
      viewModel.saveState(outState);
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("viewModel");
      throw null;
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The toolbar's up arrow behaves like the back button.
    onBackPressed();
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result for this request that carries a non-null content Uri adds a screenshot.
    if ((requestCode == SCREENSHOT_REQUEST_CODE) && (resultCode == RESULT_OK) && data != null) {
      Uri uri = data.getData();
      if (uri != null) {
        viewModel.addScreenshot(uri);
      }
    }
  }

  private View createScreenshotView(final ScreenshotAttachment screenshot) {
    // The container is passed only to supply layout parameters; with attachToRoot false, the
    // caller adds the row itself.
    View view = getLayoutInflater().inflate(R.layout.list_item_feedback_screenshot,
      (LinearLayout) findCachedView(R.id.container), false);
    TextView filenameTextView = view.findViewById(R.id.filename);
    Intrinsics.checkNotNullExpressionValue(filenameTextView, "filename");
    filenameTextView.setText(screenshot.getFilename());
    View deleteButton = view.findViewById(R.id.deleteButton);
    ((AppCompatImageButton) deleteButton).setOnClickListener(new View.OnClickListener() {

      public final void onClick(View clickedView) {
        FeedbackViewModel viewModel = FeedbackActivity.this.viewModel;
        if (viewModel != null) {
          // removeScreenshot returns the attachment's list index, and its row sits one child later
          // because container child 0 is not a row, so index 0 removes child 1.
          int index = viewModel.removeScreenshot(screenshot);
          ((LinearLayout) findCachedView(R.id.container)).removeViewAt(index + 1);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("viewModel");
          throw null;
        }
      }
    });

    Intrinsics.checkNotNullExpressionValue(view, "layoutInflater\n         …          }\n            }");
    return view;
  }

  private void applyHeaderState(TextView header, View headerCheck, final ValidationState state,
  int headerText, final int headerError) {
    // INVALID selects the error string and the error colour, while VALID and PENDING use the
    // normal string and the default colour.
    String siteName = header.getContext().getString(
      state == ValidationState.INVALID ? headerError : headerText);
    // On the first call this reads the header colour before any fade has changed it, which is what
    // makes the lazily captured value the layout's original colour.
    int defaultColor = getDefaultHeaderTextColor();
    int textColor = state == ValidationState.INVALID ? getErrorHeaderTextColor() : defaultColor;
    // The check icon is visible only for VALID and is animated with 250; the header text fades to
    // its new string and colour with 500.
    ViewVisibilityKt.setVisibilityAnimated(headerCheck, state == ValidationState.VALID, true, 250L);
    Intrinsics.checkNotNullExpressionValue(siteName, "newText");
    TextFadeKt.fadeToNewState(header, siteName, textColor, 500L);
  }

  private final void showToast(int messageId) {
    Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
  }

  private final void finishWithSuccess() {
    showToast(R.string.feedback_submit_success);
    finish();
  }

  private final void showSubmitError() {
    setLoading(false);
    showToast(R.string.feedback_submit_error);
  }

  /**
   * The progress bar and the form, submit button and add-screenshot button are switched together,
   * so exactly one of the two groups is visible.
   */
  private final void setLoading(boolean isLoading) {
    ProgressBar progress = (ProgressBar) findCachedView(R.id.progress);
    Intrinsics.checkNotNullExpressionValue(progress, "progress");
    ViewVisibilityKt.setVisibilityAnimated(progress, isLoading, true, 0L);
    LinearLayout container = (LinearLayout) findCachedView(R.id.container);
    Intrinsics.checkNotNullExpressionValue(container, "container");
    ViewVisibilityKt.setVisibilityAnimated(container, !isLoading, true, 0L);
    Button submitButton = (Button) findCachedView(R.id.submitButton);
    Intrinsics.checkNotNullExpressionValue(submitButton, "submitButton");
    ViewVisibilityKt.setVisibilityAnimated(submitButton, !isLoading, true, 0L);
    Button addScreenshotButton = (Button) findCachedView(R.id.addScreenshotButton);
    Intrinsics.checkNotNullExpressionValue(addScreenshotButton, "addScreenshotButton");
    ViewVisibilityKt.setVisibilityAnimated(addScreenshotButton, !isLoading, true, 0L);
  }

  /**
   * Evaluates the lazy initializer on the first call and unboxes the stored Integer.
   */
  private final int getDefaultHeaderTextColor() {
    Lazy farthat = defaultHeaderTextColor;
    KProperty property = delegates[0];
    return ((Number) farthat.getValue()).intValue();
  }

  private final int getErrorHeaderTextColor() {
    Lazy farthat = errorHeaderTextColor;
    KProperty property = delegates[1];
    return ((Number) farthat.getValue()).intValue();
  }

  /**
   * Email watcher callback that pushes the field's whole current text to setEmail after every
   * edit.
   */
  private final class emailChanged extends Lambda implements Function0 {

    emailChanged() {
      super(0);
    }

    @Override public Object invoke() {
      pushEmail();
      return Unit.INSTANCE;
    }

    private void pushEmail() {
      FeedbackViewModel viewModel = FeedbackActivity.this.viewModel;
      if (viewModel != null) {
        EditText email = (EditText) findCachedView(R.id.email);
        Intrinsics.checkNotNullExpressionValue(email, "email");
        viewModel.setEmail(email.getText().toString());
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
      }
    }

  }

  /**
   * Description watcher callback that pushes the whole current text to setDescription after every
   * edit.
   */
  private final class descriptionChanged extends Lambda implements Function0 {

    descriptionChanged() {
      super(0);
    }

    @Override public Object invoke() {
      pushDescription();
      return Unit.INSTANCE;
    }

    private void pushDescription() {
      FeedbackViewModel viewModel = FeedbackActivity.this.viewModel;
      if (viewModel != null) {
        EditText description = (EditText) findCachedView(R.id.description);
        Intrinsics.checkNotNullExpressionValue(description, "description");
        viewModel.setDescription(description.getText().toString());
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
      }
    }
  }

  /**
   * Initializer for defaultHeaderTextColor; it looks up emailHeader when first needed, so the
   * layout must already be inflated by then.
   */
  private final class DefaultHeaderColor extends Lambda implements Function0 {

    DefaultHeaderColor() {
      super(0);
    }

    @Override public Object invoke() {
      return readHeaderColor();
    }

    public final int readHeaderColor() {
      TextView textView = (TextView) findCachedView(R.id.emailHeader);
      Intrinsics.checkNotNullExpressionValue(textView, "emailHeader");
      return textView.getCurrentTextColor();
    }
  }

  /**
   * Initializer for errorHeaderTextColor that resolves the colour resource against this activity's
   * context.
   */
  private final class ErrorHeaderColor extends Lambda implements Function0 {

    public ErrorHeaderColor() {
      super(0);
    }

    @Override public Object invoke() {
      return readErrorColor();
    }

    public final int readErrorColor() {
      return ContextCompat.getColor(FeedbackActivity.this, R.color.feedbackTextError);
    }

  }
  /**
   * Ties the chooser started by the add-screenshot button to its result in onActivityResult.
   */
  private static final int SCREENSHOT_REQUEST_CODE = 7;
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  // Property references for the lazily resolved header colours
  static final KProperty[] delegates;

  static {
    // Filled once at class load: entry 0 describes defaultHeaderTextColor and entry 1
    // errorHeaderTextColor, matching the indexes the two getters read.
    KProperty[] properties = new KProperty[2];
    PropertyReference1Impl defaultColorProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FeedbackActivity.class),
      "defaultHeaderTextColor", "getDefaultHeaderTextColor()I");
    Reflection.property1(defaultColorProperty);
    properties[0] = defaultColorProperty;
    PropertyReference1Impl errorColorProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FeedbackActivity.class),
      "errorHeaderTextColor", "getErrorHeaderTextColor()I");
    Reflection.property1(errorColorProperty);
    properties[1] = errorColorProperty;
    delegates = properties;
    new Companion(null);
  }

  /**
   * Looks each id up once and serves later calls from viewCache; a null lookup is stored as null
   * and is therefore looked up again on the next call.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }


}
