/*
 * Binds a version label in the drawer header. setVersion stores the string and marks it dirty, and
 * executeBindings formats it into a string resource and writes it to the label only when the text
 * differs from what is shown. The view model setter does nothing, so only the version reaches the
 * view.
 */
package app.ui.binding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.navigation.NavigationView;

import viewmodel.DrawerViewModel;

public final class NavHeaderBindingImpl extends NavHeaderBinding {
    public static final SparseIntArray sViewsWithIds;

    public final AppCompatTextView versionText;
    /**
     * Starts with every bit set, and the constructor then replaces it with 0x4 through
     * `invalidateAll()`. Bit 0x2 is version and 0x4 is a full rebind.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the navigation view is found by id, in slot 2 of a 3-slot array; slots 0 and 1 are
        // the content layout and the version label.
        sViewsWithIds.put(jp.co.ma_go.R.id.nav_view_service, 2);
    }

    public NavHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root));
    }

    private NavHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        NavigationView navView;
        navView = (NavigationView) bindings[2];
        LinearLayoutCompat navViewContent;
        navViewContent = (LinearLayoutCompat) bindings[0];
        navViewContent.setTag(null);
        this.versionText = (AppCompatTextView) bindings[1];
        this.versionText.setTag(null);
        root.setTag(jp.co.ma_go.R.id.dataBinding, this);
        // Called once all fields are assigned, so the first pass formats the label.
        invalidateAll();
    }

    private static Object[] mapBindings(DataBindingComponent bindingComponent, View root) {
        return mapBindings(bindingComponent, root, 3, null, sViewsWithIds);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Copied and cleared under the lock, so setters called during the pass mark a fresh
            // pass.
            mDirtyFlags = 0;
        }
        String version = mVersion;
        String versionText0 = null;
        // 0x6 means version or full rebind; a null version is still passed as the format argument.
        if ((dirtyFlags & 0x6L) != 0b0) {
            versionText0 = this.versionText.getResources().getString(jp.co.ma_go.R.string.version, version);
        }
        if ((dirtyFlags & 0x6L) != 0b0) {
            CharSequence currentText = versionText.getText();
            // Nothing is set when the same object is already shown, or when the new text is null
            // and the label is empty.
            if (versionText0 != currentText && (versionText0 != null || currentText.length() != 0)) {
                if ((Object) versionText0 instanceof Spanned) {
                    if (versionText0.equals(currentText)) {
                        return;
                    }
                } else {
                    // Compare character by character so that equal text of another CharSequence type is not set again
                    boolean changed;
                    if ((versionText0 == null) != (currentText == null)) {
                        changed = true;
                    } else if (versionText0 == null) {
                        changed = false;
                    } else if (versionText0.length() != currentText.length()) {
                        changed = true;
                    } else {
                        changed = false;
                        for (int index = 0; index < versionText0.length(); index++) {
                            if (versionText0.charAt(index) != currentText.charAt(index)) {
                                changed = true;
                                break;
                            }
                        }
                    }
                    // Equal content, for example abc shown and abc built again, returns without
                    // calling setText; returning is fine because this is the last step of the
                    // pass.
                    if (!changed) {
                        return;
                    }
                }
                // Only reached when the content differs.
                this.versionText.setText(versionText0);
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Reports whether any bit is still waiting for `executeBindings()`.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which drops pending bits; the 0x6 mask still covers them
            // through bit 0x4.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Accepts the view model but stores nothing, so it never affects the header's views.
     */
    @Override
    public final void setViewModel(DrawerViewModel viewModel) {
    }

    @Override
    public final void setVersion(String version) {
        mVersion = version;
        synchronized (this) {
            // Bit 0x2 makes the next pass reformat the label and set it if it changed.
            mDirtyFlags |= 0x2L;
        }
        // notifyChange informs observers of this binding, and requestRebind schedules
        // executeBindings.
        notifyChange();
        requestRebind();
    }

}
