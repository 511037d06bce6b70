// Stand-in for the data-binding runtime's ViewDataBinding (androidx.databinding:databinding-runtime,
// not served): finds the tagged views of a processed layout, observes the bound LiveData and runs
// the generated executeBindings on the main thread when something changed.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public abstract class ViewDataBinding {

    /** Layouts included with <include>; the app's binding layouts have none. */
    public static class IncludedLayouts {
    }

    protected final DataBindingComponent mBindingComponent;
    private final View root;
    private final LiveData<?>[] liveDataFields;
    private final Observer<Object>[] liveDataObservers;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LifecycleOwner lifecycleOwner;
    private boolean rebindPosted;

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            rebindPosted = false;
            executePendingBindings();
        }
    };

    @SuppressWarnings("unchecked")
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = bindingComponent;
        this.root = root;
        this.liveDataFields = new LiveData<?>[localFieldCount];
        this.liveDataObservers = new Observer[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    /** Called when field localFieldId changed; returns true when a rebind is needed. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public abstract boolean hasPendingUpdates();

    public abstract void invalidateAll();

    /** Bound LiveData are observed only while an owner is set, as in the runtime. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycleOwner == owner) {
            return;
        }
        for (int i = 0; i < liveDataFields.length; i++) {
            if (liveDataFields[i] != null) {
                liveDataFields[i].removeObserver(liveDataObservers[i]);
            }
        }
        lifecycleOwner = owner;
        for (int i = 0; i < liveDataFields.length; i++) {
            if (liveDataFields[i] != null && owner != null) {
                liveDataFields[i].observe(owner, liveDataObservers[i]);
            }
        }
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** Observes liveData as local field localFieldId, replacing the one observed there before. */
    protected boolean updateLiveDataRegistration(final int localFieldId, LiveData<?> liveData) {
        LiveData<?> old = liveDataFields[localFieldId];
        if (old == liveData) {
            return false;
        }
        if (old != null) {
            old.removeObserver(liveDataObservers[localFieldId]);
        }
        liveDataFields[localFieldId] = liveData;
        if (liveData == null) {
            return true;
        }
        final LiveData<?> observed = liveData;
        liveDataObservers[localFieldId] = new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                if (onFieldChange(localFieldId, observed, 0)) {
                    requestRebind();
                }
            }
        };
        if (lifecycleOwner != null) {
            observed.observe(lifecycleOwner, liveDataObservers[localFieldId]);
        }
        return true;
    }

    /** The app registers no property listeners on its bindings, so there is no one to notify. */
    public void notifyPropertyChanged(int fieldId) {
    }

    /** Runs the bindings once on the main thread, however often it is called before that. */
    protected void requestRebind() {
        if (!rebindPosted) {
            rebindPosted = true;
            handler.post(rebindRunnable);
        }
    }

    public void executePendingBindings() {
        if (hasPendingUpdates()) {
            executeBindings();
        }
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * Slot 0 is the root when its tag starts with "layout/", slot N a view tagged "binding_N";
     * views without such a tag fill the slot that viewsWithIds gives for their id.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        String tagText = tag instanceof String ? (String) tag : null;
        if (isRoot && tagText != null && tagText.startsWith("layout")) {
            bindings[0] = view;
        } else if (tagText != null && tagText.startsWith("binding_")) {
            int index = Integer.parseInt(tagText.substring("binding_".length()));
            if (bindings[index] == null) {
                bindings[index] = view;
            }
        } else if (viewsWithIds != null && view.getId() > 0) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }
}
