package com.lorsatia.appsupport.feedback;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import unnamed.FlagUtils;
import unnamed.bs0;
import unnamed.rs0;
import unnamed.yp0;

/**
 * Holds the form fields, their validation states and the screenshots. The submit state is the use
 * case's own live data, not a copy.
 */
public final class FeedbackViewModel extends androidx.lifecycle.a {

    public enum ValidationState {
        PENDING,
        VALID,
        INVALID
    }

    private final FeedbackUseCase useCase;

    private final Map<String, String> customFields;

    private final String supportToken;

    private final MutableLiveData<FeedbackUseCase.SubmitState> submitStateLiveData;
    private final MutableLiveData<String> emailLiveData;
    private final MutableLiveData<ValidationState> emailState;
    private final MutableLiveData<String> categoryLiveData;
    private final MutableLiveData<ValidationState> categoryState;
    private final MutableLiveData<String> descriptionLiveData;
    private final MutableLiveData<ValidationState> descriptionState;
    private final MutableLiveData<ArrayList<ScreenshotAttachment>> screenshotsLiveData;

    public FeedbackViewModel(Application application,
                             FeedbackUseCase feedbackUseCase) {
        super(application);
        rs0.b(application, "application");
        rs0.b(feedbackUseCase, "feedbackUseCase");
        useCase = feedbackUseCase;

        // Fields start empty, the screenshot list starts empty and every validation state starts
        // at PENDING.
        MutableLiveData<ArrayList<ScreenshotAttachment>> screenshots = new MutableLiveData<>();
        screenshots.b(new ArrayList<>());
        screenshotsLiveData = screenshots;
        MutableLiveData<String> emailLiveData = new MutableLiveData<>();
        emailLiveData.b("");
        this.emailLiveData = emailLiveData;
        MutableLiveData<String> categoryLiveData = new MutableLiveData<>();
        categoryLiveData.b("");
        this.categoryLiveData = categoryLiveData;
        MutableLiveData<String> descriptionLiveData = new MutableLiveData<>();
        descriptionLiveData.b("");
        this.descriptionLiveData = descriptionLiveData;
        MutableLiveData<ValidationState> emailState = new MutableLiveData<>();
        emailState.b(ValidationState.PENDING);
        this.emailState = emailState;
        MutableLiveData<ValidationState> categoryState = new MutableLiveData<>();
        categoryState.b(ValidationState.PENDING);
        this.categoryState = categoryState;
        MutableLiveData<ValidationState> descriptionState = new MutableLiveData<>();
        descriptionState.b(ValidationState.PENDING);
        this.descriptionState = descriptionState;

        // This is the same object the use case updates, so observers of this view model see every
        // submit state.
        submitStateLiveData = this.useCase.getStateLiveData();

        customFields = this.useCase.getCustomFields();
        supportToken = this.useCase.getSupportToken();

        // Zendesk is configured when the view model is built, before any submit can run.
        this.useCase.ensureInitialized();
    }

    /**
     * A null email is checked as an empty string. The verdict comes from FlagUtils.a.
     */
    private boolean validateEmail() {
        String email = getEmailLiveData().a();
        boolean valid = FlagUtils.a(email == null ? "" : email);
        emailState.b(valid ? ValidationState.VALID : ValidationState.INVALID);
        return valid;
    }

    /**
     * Any non-empty text passes, including text made only of whitespace.
     */
    private boolean validateCategory() {
        CharSequence category;
        boolean valid = (category = (CharSequence) getCategoryLiveData().a()) != null && category.length() > 0;
        categoryState.b(valid ? ValidationState.VALID : ValidationState.INVALID);
        return valid;
    }

    private boolean validateDescription() {
        CharSequence description;
        boolean valid = (description = (CharSequence) getDescriptionLiveData().a()) != null && description.length() > 0;
        descriptionState.b(valid ? ValidationState.VALID : ValidationState.INVALID);
        return valid;
    }

    public final void setEmail(String newEmail) {
        rs0.b(newEmail, "newEmail");
        emailLiveData.b(newEmail);
    }

    public final void setCategory(String newCategory) {
        rs0.b(newCategory, "newCategory");
        categoryLiveData.b(newCategory);
    }

    public final void setDescription(String newDescription) {
        rs0.b(newDescription, "newDescription");
        descriptionLiveData.b(newDescription);
    }

    public final LiveData<String> getDescriptionLiveData() {
        return descriptionLiveData;
    }

    public final LiveData<ValidationState> getDescriptionState() {
        return descriptionState;
    }

    public final LiveData<String> getEmailLiveData() {
        return emailLiveData;
    }

    public final LiveData<ValidationState> getEmailState() {
        return emailState;
    }

    public final LiveData<String> getCategoryLiveData() {
        return categoryLiveData;
    }

    public final LiveData<ValidationState> getCategoryState() {
        return categoryState;
    }

    public final Map<String, String> getCustomFields() {
        return customFields;
    }

    public final String getSupportToken() {
        return supportToken;
    }

    public final LiveData<ArrayList<ScreenshotAttachment>> getScreenshotsLiveData() {
        return screenshotsLiveData;
    }

    public final MutableLiveData<FeedbackUseCase.SubmitState> getSubmitStateLiveData() {
        return submitStateLiveData;
    }

    /**
     * Runs no validation itself, so isValid must be called separately. Null fields are sent as
     * empty strings. The screenshot list passed is the one held by screenshotsLiveData, not a
     * copy.
     */
    public final void submit() {
        FeedbackUseCase useCase = this.useCase;
        String email;
        email = getEmailLiveData().a() != null ? getEmailLiveData().a() : "";

        String category;
        category = getCategoryLiveData().a() != null ? getCategoryLiveData().a() : "";

        String description;
        description = getDescriptionLiveData().a() != null ? getDescriptionLiveData().a() : "";

        ArrayList screenshots;
        screenshots = getScreenshotsLiveData().a() != null ? getScreenshotsLiveData().a() : new ArrayList();

        useCase.submit(email, category, description, screenshots);
    }

    // Every field is validated so that all error states get updated.
    public final boolean isValid() {
        // All three calls run before the && so each state gets updated.
        boolean emailValid = validateEmail();
        boolean categoryValid = validateCategory();
        boolean descriptionValid = validateDescription();
        return emailValid && categoryValid && descriptionValid;
    }

    /**
     * A URI already in the list is ignored, and a null list leaves everything unchanged.
     * createAttachment reads the whole file on the calling thread.
     */
    public final void addScreenshot(Uri screenshot) {
        rs0.b(screenshot, "screenshot");
        ArrayList<ScreenshotAttachment> screenshots = getScreenshotsLiveData().a();
        if (screenshots != null) {
            boolean alreadyAdded = false;
            for (ScreenshotAttachment attachment : screenshots) {
                if (rs0.a(attachment.getContentUri(), screenshot)) {
                    alreadyAdded = true;
                    break;
                }
            }

            if (!alreadyAdded) {
                if (getScreenshotsLiveData().a() != null) {
                    ((ArrayList) getScreenshotsLiveData().a()).add(createAttachment(screenshot));
                }

                // The same list is passed back to the live data after being changed in place.
                screenshotsLiveData.b(getScreenshotsLiveData().a());
            }
        }
    }

    /**
     * Returns the index the screenshot had before removal, or -1 if it was absent or the list is
     * null. Matching uses ScreenshotAttachment.equals, not only the URI.
     */
    public final int removeScreenshot(ScreenshotAttachment screenshot) {
        rs0.b(screenshot, "screenshot");
        ArrayList screenshots = getScreenshotsLiveData().a();
        int index = screenshots != null ? screenshots.indexOf(screenshot) : -1;
        if (getScreenshotsLiveData().a() != null) {
            ((ArrayList) getScreenshotsLiveData().a()).remove(screenshot);
        }

        // The list is passed back to the live data even when nothing was removed.
        screenshotsLiveData.b(getScreenshotsLiveData().a());
        return index;
    }

    /**
     * Only the text fields and the screenshot URIs are saved, not the file bytes. A null bundle
     * saves nothing.
     */
    public final void saveState(Bundle outState) {

        if (outState != null) {
            outState.putString("email", this.getEmailLiveData().a());
        }

        if (outState != null) {
            outState.putString("category", this.getCategoryLiveData().a());
        }

        if (outState != null) {
            outState.putString("description", this.getDescriptionLiveData().a());
        }

        if (outState != null) {
            ArrayList<ScreenshotAttachment> screenshots;
            ArrayList<String> uris;
            if ((screenshots = this.getScreenshotsLiveData().a()) != null) {
                Collection<String> uriStrings = new ArrayList<>(yp0.a(screenshots, 10));
                for (ScreenshotAttachment attachment : screenshots) {
                    uriStrings.add(attachment.getContentUri().toString());
                }
                uris = new ArrayList<>(uriStrings);
            } else {
                uris = new ArrayList<>();
            }

            outState.putStringArrayList("screenshotUris", uris);
        }

    }

    /**
     * Keys missing from the bundle give null fields, and validation and submit treat null as
     * empty. Each URI is read again through createAttachment, so a URI that can no longer be
     * opened throws here.
     */
    public final void restoreState(Bundle bundle) {
        rs0.b(bundle, "bundle");
        this.emailLiveData.b(bundle.getString("email"));
        this.categoryLiveData.b(bundle.getString("category"));
        this.descriptionLiveData.b(bundle.getString("description"));
        MutableLiveData<ArrayList<ScreenshotAttachment>> screenshots = this.screenshotsLiveData;
        ArrayList<String> uriStrings;
        Collection<ScreenshotAttachment> restored;
        if ((uriStrings = bundle.getStringArrayList("screenshotUris")) != null) {
            restored = new ArrayList<>(yp0.a(uriStrings, 10));
            for (String uriString : uriStrings) {
                Uri uri = Uri.parse(uriString);
                rs0.a(uri, "Uri.parse(it)");
                restored.add(this.createAttachment(uri));
            }
        } else {
            restored = yp0.a();
        }

        screenshots.b(new ArrayList<>(restored));
    }

    /**
     * The MIME type falls back to "application/octet", and the name falls back to "unknown" when
     * the query returns no cursor. A null stream gives empty data. Checked exceptions leave
     * through rethrow.
     */
    private final ScreenshotAttachment createAttachment(Uri uri) {
        try {
            Application application = this.c();
            rs0.a(application, "getApplication<Application>()");
            ContentResolver contentResolver = application.getContentResolver();
            String mimeType = contentResolver.getType(uri);
            if (mimeType == null) {
                mimeType = "application/octet";
            }

            String filename;
            Cursor cursor = contentResolver.query(uri, (String[]) null, (String) null, (String[]) null, (String) null);
            if (cursor != null) {
                cursor.moveToFirst();
                filename = cursor.getString(cursor.getColumnIndex("_display_name"));
                rs0.a(filename, "cursor.getString(cursor.\u2026bleColumns.DISPLAY_NAME))");
                cursor.close();
            } else {
                filename = "unknown";
            }

            InputStream inputStream = contentResolver.openInputStream(uri);
            byte[] data;
            if (inputStream == null || (data = bs0.a(inputStream)) == null) {
                data = new byte[0];
            }
            return new ScreenshotAttachment(uri, filename, mimeType, data);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }

}
