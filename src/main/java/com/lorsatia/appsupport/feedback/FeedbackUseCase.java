/*
 * Turns a filled-in feedback form into a support request through the Zendesk SDK and reports
 * progress through one LiveData state. submit sets WORKING and merges the caller's screenshots
 * with any from the configured source. With screenshots, it uploads them through
 * AttachmentUploader and gets the result back on the main thread; without them, it goes straight
 * to sendRequest. sendRequest builds a CreateRequest with device and app tags, sets an anonymous
 * identity from the email, and sends it; the SDK callback then sets SUCCESS or FAILURE.
 * FeedbackViewModel calls ensureInitialized in its constructor, before any submit.
 */
package com.lorsatia.appsupport.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.SafeZendeskCallback;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import unnamed.FlagUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import androidx.core.os.ConfigurationCompat;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

public final class FeedbackUseCase {

    /**
     * A submit moves the state from IDLE to WORKING and then to SUCCESS or FAILURE. submit never
     * sets it back to IDLE.
     */
    public enum SubmitState {
        IDLE,
        WORKING,
        SUCCESS,
        FAILURE
    }

    private static final String TAG;

    static {
        new Companion();
        TAG = FeedbackUseCase.class.getSimpleName();
    }

    private final ZendeskConfig zendeskConfig;
    private final FeedbackConfig feedbackConfig;

    private final Map<String, String> customFields;

    private final Context context;

    private final String supportToken;
    /**
     * Written with setValue, which LiveData allows only on the main thread. For that reason upload
     * results are routed through deliverResult before they touch this value.
     */
    private final MutableLiveData<SubmitState> stateLiveData;

    public FeedbackUseCase(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;

        zendeskConfig = ZendeskConfig.INSTANCE;
        feedbackConfig = FeedbackConfig.INSTANCE;

        // The categories and empty label are read once at construction. Later changes in the
        // provider are not reflected in this instance.
        customFields = feedbackConfig.getCategoryProvider().getCategories();
        supportToken = feedbackConfig.getCategoryProvider().getEmptyLabel();
        MutableLiveData<SubmitState> state = new MutableLiveData<SubmitState>();
        state.setValue(SubmitState.IDLE);
        stateLiveData = state;
    }

    public static final String getTag() {
        return TAG;
    }

    /**
     * Skips init when the shared config already reports it is initialized, so building several use
     * cases repeats no setup.
     */
    public final void ensureInitialized() {
        if (!zendeskConfig.isInitialized()) {
            zendeskConfig.init(context,
                    feedbackConfig.getZendeskUrl(),
                    feedbackConfig.getZendeskAppId(),
                    feedbackConfig.getZendeskOAuthId());
        }
    }

    public final Map<String, String> getCustomFields() {
        return customFields;
    }

    public final String getSupportToken() {
        return supportToken;
    }

    /**
     * Screenshots from the configured source are appended to a copy of the caller's list, so a
     * retry does not send them twice. With no screenshots at all, the upload step is skipped.
     */
    public final void submit(String email,
                             String category,
                             String description,
                             ArrayList<ScreenshotAttachment> screenshots) {

        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(screenshots, "screenshots");

        // WORKING is published before any work starts, on the caller's thread, so submit itself
        // must be called on the main thread.
        stateLiveData.setValue(SubmitState.WORKING);
        ScreenshotSource screenshotSource = feedbackConfig.getScreenshotSource();
        List<ScreenshotAttachment> extraScreenshots;
        // A missing source and a source that returns null both end up as an empty list.
        if (screenshotSource == null || (extraScreenshots = screenshotSource.getScreenshots()) == null) {
            extraScreenshots = CollectionsKt.emptyList();
        }
        screenshots = new ArrayList<>(screenshots);
        screenshots.addAll(extraScreenshots);
        // Example: one screenshot from the form plus two from the source gives three uploads. If
        // both lists are empty, no upload thread is started.
        if (!screenshots.isEmpty()) {
            final class DeliveryCallback extends Lambda implements Function2 {

                /**
                 * Runs on the main thread by way of deliverResult. On success, the upload tokens
                 * become the request's attachments. On failure, the state goes straight to FAILURE
                 * and no support request is sent.
                 */
                public void invoke(boolean success, List<String> tokens) {
                    Intrinsics.checkNotNullParameter(tokens, "tokens");
                    if (success) {
                        FeedbackUseCase.this.sendRequest(email, category, description, tokens);
                    } else {
                        FeedbackUseCase.getTag();
                        FeedbackUseCase.this.getStateLiveData().setValue(SubmitState.FAILURE);
                    }
                }

                @Override
                public Object invoke(Object success, Object tokens) {
                    this.invoke(((Boolean) success).booleanValue(), (List) tokens);
                    return Unit.INSTANCE;
                }

                DeliveryCallback() {
                    super(2);
                }
            }

            uploadAttachments(screenshots, new DeliveryCallback());
        } else {
            // An empty token list makes buildRequest leave the attachments unset.
            sendRequest(email, category, description, new ArrayList<String>());
        }
    }

    /**
     * Builds the request first, then applies the email identity just before createRequest sends
     * it. The outcome arrives only through the wrapped callback, which sets the final state.
     */
    private void sendRequest(String email, String category, String description, List<String> attachments) {
        RequestProvider requestProvider = zendeskConfig.provider().requestProvider();
        CreateRequest request = buildRequest(email, category, description, attachments);
        SafeZendeskCallback<CreateRequest> callback = new SafeZendeskCallback<>(new ZendeskCallback<CreateRequest>() {
            @Override
            public void onError(ErrorResponse error) {
                FeedbackUseCase.getTag();
                FeedbackUseCase.this.getStateLiveData().setValue(SubmitState.FAILURE);
            }

            @Override
            public void onSuccess(CreateRequest result) {
                FeedbackUseCase.this.getStateLiveData().setValue(SubmitState.SUCCESS);
            }
        });
        applyEmailIdentity(email);
        requestProvider.createRequest(request, callback);
    }

    public final MutableLiveData<SubmitState> getStateLiveData() {
        return stateLiveData;
    }

    /**
     * Creates eight fixed tags, then appends the extra fields. Example: a model of "Pixel 7" gives
     * "model:Pixel7", and a category of "Bug report" gives "subject:Bug_report". The country tag
     * uses the first locale of the current configuration, such as "en_US". The rooted tag holds
     * whatever FlagUtils.e returns, as text.
     */
    private CreateRequest buildRequest(String email, String category, String description, List<String> attachments) {
        CreateRequest request = new CreateRequest();
        request.setEmail(email);
        request.setSubject(feedbackConfig.getTicketSubject());
        request.setDescription(description);
        String[] tagValues = new String[8];
        tagValues[0] = "app-name:" + feedbackConfig.getAppNameTag();
        tagValues[1] = "app-version:" + feedbackConfig.getAppVersion();
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        tagValues[2] = "country:" + ConfigurationCompat.getLocales(resources.getConfiguration()).get(0);
        String model = Build.MODEL;
        Intrinsics.checkNotNullExpressionValue(model, "Build.MODEL");
        tagValues[3] = "model:" + StringsKt.replace(model, " ", "", false);
        tagValues[4] = "os-version:" + Build.VERSION.RELEASE;
        tagValues[5] = "platform:Android";
        tagValues[6] = "subject:" + StringsKt.replace(category, " ", "_", false);
        tagValues[7] = "rooted:" + FlagUtils.e(context);
        // mutableListOf is used so that the extra tags can be appended to the fixed eight.
        List tags = CollectionsKt.mutableListOf(tagValues);
        ExtraFieldsProvider extraProvider = feedbackConfig.getExtraProvider();
        Map<String, String> extraFields;
        Collection<String> extraTags;
        if (extraProvider != null && (extraFields = extraProvider.getExtraFields()) != null) {
            // Each entry becomes "key:value", so {"plan":"pro"} adds "plan:pro". A null provider
            // or a null map adds nothing.
            extraTags = new ArrayList<>(extraFields.size());
            for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                extraTags.add(entry.getKey() + ":" + entry.getValue());
            }
        } else {
            extraTags = CollectionsKt.emptyList();
        }
        tags.addAll(extraTags);
        request.setTags(tags);
        // Attachments are set only when at least one token exists.
        if (!attachments.isEmpty()) {
            request.setAttachments(attachments);
        }

        return request;
    }

    private void applyEmailIdentity(String email) {
        zendeskConfig.setIdentity((new AnonymousIdentity.Builder()).withEmailIdentifier(email).build());
    }

    /**
     * Wires both uploader outcomes to deliverResult. The uploader fires them on its worker thread,
     * so they are re-posted to the main looper before they reach callback. Success passes the
     * tokens with true; failure passes a new empty list with false.
     */
    private void uploadAttachments(ArrayList<ScreenshotAttachment> attachments,
                                   Function2<? super Boolean, ? super List<String>, Unit>
                                           callback) {

        AttachmentUploader uploader = new AttachmentUploader(attachments, feedbackConfig.getZendeskUrl());
        final class UploadSuccessCallback extends Lambda implements Function1 {
            public void invoke(ArrayList<String> tokens) {
                Intrinsics.checkNotNullParameter(tokens, "tokens");
                // The uploader's own token list is passed through unchanged.
                FeedbackUseCase.this.deliverResult(callback, true, tokens);
            }

            @Override
            public Object invoke(Object tokens) {
                this.invoke((ArrayList) tokens);
                return Unit.INSTANCE;
            }

            UploadSuccessCallback() {
                super(1);
            }
        }

        UploadSuccessCallback successCallback = new UploadSuccessCallback();
        uploader.setOnUploadSuccess(successCallback);
        final class FailureCallback extends Lambda implements Function0 {
            public void deliverFailure() {
                FeedbackUseCase.this.deliverResult(callback, false, new ArrayList<String>());
            }

            @Override
            public Object invoke() {
                this.deliverFailure();
                return Unit.INSTANCE;
            }

            FailureCallback() {
                super(0);
            }
        }

        FailureCallback failureCallback = new FailureCallback();
        uploader.setOnFailure(failureCallback);
        uploader.startUpload();
    }

    // Results are always handed back on the main thread.
    private void deliverResult(Function2<? super Boolean, ? super List<String>, Unit> callback, boolean success, List<String> tokens) {
        (new Handler(Looper.getMainLooper())).post(new DeliverResultRunnable(callback, success, tokens));
    }

    /**
     * Has no members; the static initializer constructs it once without keeping the instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }

}
