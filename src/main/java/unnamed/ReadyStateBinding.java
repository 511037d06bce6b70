/*
 * Data binding for a ready-state screen. It observes a LiveData of ReadyState and maps that state
 * onto a title, description, day and attempt captions, and an action button. setState and LiveData
 * changes mark dirtyFlags and request a rebind. executeBindings then takes and clears those flags
 * under a lock and writes view properties only when bit 0 or 1 is set. The constructor calls
 * invalidateAll, so the first pass binds every view.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.lorsatia.appsupport.BR;
import com.lorsatia.appsupport.R;

public class ReadyStateBinding extends BaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to slots in the 15-entry bindings array. Slots 0 to 5 are filled by
     * mapBindings from the layout rather than from this map.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // Bit 0: state changed, bit 1: full invalidation
    private long dirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.ol_li_1, 6);
        sViewsWithIds.put(R.id.ol_li_2, 7);
        sViewsWithIds.put(R.id.ol_li_3, 8);
        sViewsWithIds.put(R.id.ol_li_4, 9);
        sViewsWithIds.put(R.id.info_1, 10);
        sViewsWithIds.put(R.id.info_2, 11);
        sViewsWithIds.put(R.id.info_3, 12);
        sViewsWithIds.put(R.id.info_4, 13);
        sViewsWithIds.put(R.id.barrier_ol, 14);
    }

    public ReadyStateBinding(DataBindingComponent bindingComponent, View view) {
        // mapBindings fills an array of 15 views, whose indices are the slot numbers used by the
        // private constructor.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 15, sIncludes, sViewsWithIds));
    }

    @Override
    public void setState(LiveData<ReadyState> state) {
        // Local field id 0 ties this LiveData to the branch in onFieldChange that accepts only id
        // 0.
        updateLiveDataRegistration(0, state);
        stateData = state;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.b);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingUpdates() {
        synchronized (this) {
            // Starts true, because dirtyFlags begins at -1, with every bit set.
            return this.dirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with bit 1. Because 2 & 3 is nonzero, the next
            // executeBindings rebinds everything.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    private ReadyStateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, which is only the state LiveData.
        super(bindingComponent, root, 1, (Barrier) bindings[14], (Button) bindings[5], (TextView) bindings[4], (TextView) bindings[2], (TextView) bindings[10], (TextView) bindings[11], (TextView) bindings[12], (TextView) bindings[13], (NestedScrollView) bindings[0], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[9], (TextView) bindings[3], (TextView) bindings[1]);
        // Clears tags from the layout on views that are bound here.
        this.actionButton.setTag(null);
        this.attemptsText.setTag(null);
        this.daysText.setTag(null);
        this.scrollView.setTag(null);
        this.descriptionText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeState((LiveData) object, fieldId);
    }

    private boolean onChangeState(LiveData<ReadyState> state, int fieldId) {
        // Only whole-object change notifications mark the state dirty.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlagsLocal;
        synchronized (this) {
            // The flags are copied and cleared in one locked step, so a change that arrives during
            // binding sets the flags again for the next pass.
            dirtyFlagsLocal = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LiveData<ReadyState> state = this.stateData;
        String description = null;
        boolean buttonViewEnabled = false;
        // Bits 0 and 1 are masked, so either a state change or a full invalidation triggers a
        // rebind.
        long stateDirty = dirtyFlagsLocal & 3L;
        ReadyState readyState;
        boolean awaitingAction;
        String daysCaptionFragment;
        String attemptsCaptionFragment;
        int attemptsViewVisibility;
        int buttonViewVisibility;
        int titleRes;
        int buttonTextRes;
        if (stateDirty != 0L) {
            // A null LiveData or a null value yields zero status, days and attempts, and null
            // text.
            if (state != null) {
                readyState = state.getValue();
            } else {
                readyState = null;
            }
            int status;
            int days;
            int attempts;
            if (readyState != null) {
                titleRes = readyState.getTitleRes();
                buttonTextRes = readyState.getButtonTextRes();
                description = readyState.getDescription();
                status = readyState.getStatus();
                days = readyState.getDays();
                attempts = readyState.getAttempts();
            } else {
                description = null;
                status = 0;
                days = 0;
                attempts = 0;
                titleRes = 0;
                buttonTextRes = 0;
            }
            // Status 1 hides the button. Status 2 makes it follow isActionEnabled.
            boolean showButton = status != 1;
            awaitingAction = status == 2;
            this.daysText.getResources().getQuantityString(R.plurals.as_de_caption_state_ready_days, days, Integer.valueOf(days));
            daysCaptionFragment = this.daysText.getResources()
                    .getQuantityString(R.plurals.as_de_caption_state_ready_days, days, Integer.valueOf(days));
            this.attemptsText.getResources().getQuantityString(R.plurals.as_de_caption_state_ready_attempts, attempts, Integer.valueOf(attempts));
            attemptsCaptionFragment = this.attemptsText.getResources()
                    .getQuantityString(R.plurals.as_de_caption_state_ready_attempts, attempts, Integer.valueOf(attempts));
            // The attempts caption shows at 3 or fewer: attempts 2 gives visibility 0, which is
            // VISIBLE, and attempts 5 gives 8, which is GONE.
            boolean attemptsLow = attempts <= 3;
            if (stateDirty != 0L) {
                dirtyFlagsLocal |= showButton ? 8L : 4L;
            }
            if ((dirtyFlagsLocal & 3L) != 0L) {
                dirtyFlagsLocal |= awaitingAction ? 32L : 16L;
            }
            if ((dirtyFlagsLocal & 3L) != 0L) {
                dirtyFlagsLocal |= attemptsLow ? 128L : 64L;
            }
            attemptsViewVisibility = 8;
            buttonViewVisibility = showButton ? 0 : 8;
            if (attemptsLow) {
                attemptsViewVisibility = 0;
            }
        } else {
            // These defaults are never applied, because the view writes below run only when bits 0
            // or 1 are set.
            readyState = null;
            daysCaptionFragment = null;
            attemptsCaptionFragment = null;
            awaitingAction = false;
            titleRes = 0;
            attemptsViewVisibility = 0;
            buttonViewVisibility = 0;
            buttonTextRes = 0;
        }
        // isActionEnabled is consulted only when bit 32 (awaiting action) is set and a state
        // exists. Otherwise the value is false.
        boolean enabledWhenAwaiting = (dirtyFlagsLocal & 0x20L) != 0L && readyState != null ? readyState.isActionEnabled() : false;
        long bindDirty = dirtyFlagsLocal & 3L;
        if (bindDirty != 0L) {
            // Example: status 0 gives an enabled button, while status 2 with isActionEnabled false
            // gives a disabled one.
            buttonViewEnabled = awaitingAction ? enabledWhenAwaiting : true;
        }
        if (bindDirty != 0L) {
            this.actionButton.setText(buttonTextRes);
            this.actionButton.setVisibility(buttonViewVisibility);
            this.actionButton.setEnabled(buttonViewEnabled);
            BindingAdapters.setText(this.attemptsText, attemptsCaptionFragment);
            this.attemptsText.setVisibility(attemptsViewVisibility);
            BindingAdapters.setText(this.daysText, daysCaptionFragment);
            BindingAdapters.setText(this.descriptionText, description);
            this.titleText.setText(titleRes);
        }
    }
}
