/*
 * Holds the state of one feedback form: email, category and description, a validation state for
 * each, and the screenshot list, each in its own LiveData. It also exposes the submit state it
 * shares with FeedbackUseCase. The UI writes fields through the setters, calls isValid to refresh
 * the three validation states, then calls submit, which passes the current values to the use case.
 * Screenshots are read from content URIs into memory by createAttachment when added or restored.
 * saveState and restoreState carry the text fields and the screenshot URIs through a Bundle, and
 * the bytes are read again on restore.
 */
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
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class FeedbackViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * Each field stays PENDING until the first isValid call, then becomes VALID or INVALID.
     */
    public enum ValidationState {
        PENDING,
        VALID,
        INVALID
    }

    private final FeedbackUseCase useCase;

    private final Map<String, String> customFields;

    private final String supportToken;

    /**
     * This is the same LiveData object the use case writes, so state changes made during submit
     * are observed here.
     */
    private final MutableLiveData<FeedbackUseCase.SubmitState> submitStateLiveData;
    private final MutableLiveData<String> emailLiveData;
    private final MutableLiveData<ValidationState> emailState;
    private final MutableLiveData<String> categoryLiveData;
    private final MutableLiveData<ValidationState> categoryState;
    private final MutableLiveData<String> descriptionLiveData;
    private final MutableLiveData<ValidationState> descriptionState;
    /**
     * Add and remove change this list in place and then set it again so that observers are
     * notified.
     */
    private final MutableLiveData<ArrayList<ScreenshotAttachment>> screenshotsLiveData;

    public FeedbackViewModel(Application application,
                             FeedbackUseCase feedbackUseCase) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(feedbackUseCase, "feedbackUseCase");
        useCase = feedbackUseCase;

        MutableLiveData<ArrayList<ScreenshotAttachment>> screenshots = new MutableLiveData<>();
        screenshots.setValue(new ArrayList<>());
        screenshotsLiveData = screenshots;
        MutableLiveData<String> emailLiveData = new MutableLiveData<>();
        emailLiveData.setValue("");
        this.emailLiveData = emailLiveData;
        MutableLiveData<String> categoryLiveData = new MutableLiveData<>();
        categoryLiveData.setValue("");
        this.categoryLiveData = categoryLiveData;
        MutableLiveData<String> descriptionLiveData = new MutableLiveData<>();
        descriptionLiveData.setValue("");
        this.descriptionLiveData = descriptionLiveData;
        MutableLiveData<ValidationState> emailState = new MutableLiveData<>();
        emailState.setValue(ValidationState.PENDING);
        this.emailState = emailState;
        MutableLiveData<ValidationState> categoryState = new MutableLiveData<>();
        categoryState.setValue(ValidationState.PENDING);
        this.categoryState = categoryState;
        MutableLiveData<ValidationState> descriptionState = new MutableLiveData<>();
        descriptionState.setValue(ValidationState.PENDING);
        this.descriptionState = descriptionState;

        submitStateLiveData = this.useCase.getStateLiveData();

        customFields = this.useCase.getCustomFields();
        supportToken = this.useCase.getSupportToken();

        // SDK setup runs as soon as the view model is built, before any submit can happen.
        this.useCase.ensureInitialized();
    }

    private boolean validateEmail() {
        String email = getEmailLiveData().getValue();
        // FlagUtils.a alone decides validity. A null value is turned into "" first.
        boolean valid = FlagUtils.a(email == null ? "" : email);
        emailState.setValue(valid ? ValidationState.VALID : ValidationState.INVALID);
        return valid;
    }

    private boolean validateCategory() {
        CharSequence category;
        // Only null or empty text is invalid, so a single space counts as valid.
        // validateDescription applies the same rule.
        boolean valid = (category = (CharSequence) getCategoryLiveData().getValue()) != null && category.length() > 0;
        categoryState.setValue(valid ? ValidationState.VALID : ValidationState.INVALID);
        return valid;
    }

    private boolean validateDescription() {
        CharSequence description;
        boolean valid = (description = (CharSequence) getDescriptionLiveData().getValue()) != null && description.length() > 0;
        descriptionState.setValue(valid ? ValidationState.VALID : ValidationState.INVALID);
        return valid;
    }

    public final void setEmail(String newEmail) {
        Intrinsics.checkNotNullParameter(newEmail, "newEmail");
        emailLiveData.setValue(newEmail);
    }

    public final void setCategory(String newCategory) {
        Intrinsics.checkNotNullParameter(newCategory, "newCategory");
        categoryLiveData.setValue(newCategory);
    }

    public final void setDescription(String newDescription) {
        Intrinsics.checkNotNullParameter(newDescription, "newDescription");
        descriptionLiveData.setValue(newDescription);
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
     * Does no validation of its own. It sends whatever the fields hold, with null text turned into
     * "" and a null list into an empty one. The use case copies the list before adding more
     * screenshots.
     */
    public final void submit() {
        FeedbackUseCase useCase = this.useCase;
        String email;
        email = getEmailLiveData().getValue() != null ? getEmailLiveData().getValue() : "";

        String category;
        category = getCategoryLiveData().getValue() != null ? getCategoryLiveData().getValue() : "";

        String description;
        description = getDescriptionLiveData().getValue() != null ? getDescriptionLiveData().getValue() : "";

        ArrayList screenshots;
        screenshots = getScreenshotsLiveData().getValue() != null ? getScreenshotsLiveData().getValue() : new ArrayList();

        useCase.submit(email, category, description, screenshots);
    }

    // Every field is validated so that all error states get updated.
    public final boolean isValid() {
        boolean emailValid = validateEmail();
        boolean categoryValid = validateCategory();
        boolean descriptionValid = validateDescription();
        // All three validators have already run at this point. Example: with a bad email and the
        // other two fields filled, emailState is INVALID, the other two are VALID, and the method
        // returns false.
        return emailValid && categoryValid && descriptionValid;
    }

    /**
     * Duplicates are judged by content URI alone, so adding the same URI twice is ignored.
     * createAttachment reads the whole file on the calling thread. When the list is null, nothing
     * happens.
     */
    public final void addScreenshot(Uri screenshot) {
        Intrinsics.checkNotNullParameter(screenshot, "screenshot");
        ArrayList<ScreenshotAttachment> screenshots = getScreenshotsLiveData().getValue();
        if (screenshots != null) {
            boolean alreadyAdded = false;
            for (ScreenshotAttachment attachment : screenshots) {
                if (Intrinsics.areEqual(attachment.getContentUri(), screenshot)) {
                    alreadyAdded = true;
                    break;
                }
            }

            if (!alreadyAdded) {
                if (getScreenshotsLiveData().getValue() != null) {
                    ((ArrayList) getScreenshotsLiveData().getValue()).add(createAttachment(screenshot));
                }

                // Setting the same list object again is what notifies observers of the in-place
                // add.
                screenshotsLiveData.setValue(getScreenshotsLiveData().getValue());
            }
        }
    }

    /**
     * Returns the position before removal, or -1 when the item is absent or the list is null.
     * Matching uses ScreenshotAttachment.equals, which compares the URI, name, type and bytes.
     * Example: for [a, b], removing b returns 1 and leaves [a].
     */
    public final int removeScreenshot(ScreenshotAttachment screenshot) {
        Intrinsics.checkNotNullParameter(screenshot, "screenshot");
        ArrayList screenshots = getScreenshotsLiveData().getValue();
        int index = screenshots != null ? screenshots.indexOf(screenshot) : -1;
        if (getScreenshotsLiveData().getValue() != null) {
            ((ArrayList) getScreenshotsLiveData().getValue()).remove(screenshot);
        }

        // Observers are notified even when nothing was removed.
        screenshotsLiveData.setValue(getScreenshotsLiveData().getValue());
        return index;
    }

    /**
     * A null bundle is left alone. Screenshots are saved only as URI strings under
     * "screenshotUris", not as bytes.
     */
    public final void saveState(Bundle outState) {

        if (outState != null) {
            outState.putString("email", this.getEmailLiveData().getValue());
        }

        if (outState != null) {
            outState.putString("category", this.getCategoryLiveData().getValue());
        }

        if (outState != null) {
            outState.putString("description", this.getDescriptionLiveData().getValue());
        }

        if (outState != null) {
            ArrayList<ScreenshotAttachment> screenshots;
            ArrayList<String> uris;
            if ((screenshots = this.getScreenshotsLiveData().getValue()) != null) {
                // The initial capacity is the screenshot list's size.
                Collection<String> uriStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(screenshots, 10));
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
     * A missing key sets that field to null, which submit later turns into "". Each saved URI is
     * read again through createAttachment. A URI that can no longer be opened makes
     * openInputStream throw, and that exception propagates out of this method.
     */
    public final void restoreState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        this.emailLiveData.setValue(bundle.getString("email"));
        this.categoryLiveData.setValue(bundle.getString("category"));
        this.descriptionLiveData.setValue(bundle.getString("description"));
        MutableLiveData<ArrayList<ScreenshotAttachment>> screenshots = this.screenshotsLiveData;
        ArrayList<String> uriStrings;
        Collection<ScreenshotAttachment> restored;
        if ((uriStrings = bundle.getStringArrayList("screenshotUris")) != null) {
            restored = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uriStrings, 10));
            for (String uriString : uriStrings) {
                Uri uri = Uri.parse(uriString);
                Intrinsics.checkNotNullExpressionValue(uri, "Uri.parse(it)");
                restored.add(this.createAttachment(uri));
            }
        } else {
            restored = CollectionsKt.emptyList();
        }

        screenshots.setValue(new ArrayList<>(restored));
    }

    /**
     * The MIME type falls back to "application/octet-stream", and the name falls back to "unknown" when
     * the query returns no cursor. A null stream gives empty data. Checked exceptions leave
     * through rethrow.
     */
    private final ScreenshotAttachment createAttachment(Uri uri) {
        try {
            Application application = this.getApplication();
            Intrinsics.checkNotNullExpressionValue(application, "getApplication<Application>()");
            ContentResolver contentResolver = application.getContentResolver();
            String mimeType = contentResolver.getType(uri);
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }

            String filename;
            // A query with no projection returns every column. Only "_display_name" from the first
            // row is read.
            Cursor cursor = contentResolver.query(uri, (String[]) null, (String) null, (String[]) null, (String) null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    filename = cursor.getString(cursor.getColumnIndex("_display_name"));
                    Intrinsics.checkNotNullExpressionValue(filename, "cursor.getString(cursor.\u2026bleColumns.DISPLAY_NAME))");
                } finally {
                    cursor.close();
                }
            } else {
                filename = "unknown";
            }

            // The stream is opened only after the cursor is closed, so the two are never held open
            // together.
            InputStream inputStream = contentResolver.openInputStream(uri);
            byte[] data;
            try {
                // readBytes loads the whole stream into one array, so each screenshot is held
                // fully in memory.
                if (inputStream == null || (data = ByteStreamsKt.readBytes(inputStream)) == null) {
                    data = new byte[0];
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            return new ScreenshotAttachment(uri, filename, mimeType, data);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and is erased at runtime, so the original Throwable
        // propagates unchanged. The RuntimeException return type only lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }

}
