/*
 * Binds the drawer activity layout. The constructor maps the layout's views into a 7-slot array,
 * assigns them to fields and calls invalidateAll. Each setter stores its variable, sets a dirty
 * bit and requests a rebind. executeBindings then takes and clears the dirty bits under the
 * object's lock and updates only the views whose masks match. It wires the view model's click
 * listeners, passes the view model and version to the included header binding, and shows the tab
 * bar for menu indexes above 1. Invalidation, lifecycle owner and pending checks are forwarded to
 * the header so both bindings stay in step.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.LifecycleOwner;

import ui.click.ClickDispatcher;
import viewmodel.DrawerViewModel;

public final class ActivityDrawerBindingImpl extends ActivityDrawerBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    public final AppCompatImageButton backButton;
    /**
     * Starts with every bit set, and the constructor then replaces it with 0x10 through
     * `invalidateAll()`. Bit 0x2 is version, 0x4 is view model, 0x8 is menu index and 0x10 is a
     * full rebind.
     */
    public long mDirtyFlags = -1L;

    static {
        // Slot 4 of the mapped views holds the included layout, which the constructor casts to
        // NavHeaderBinding.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.layouts[0] = new String[]{"layout_drawer_menu"};
        sIncludes.indexes[0] = new int[]{4};
        sIncludes.layoutIds[0] = new int[]{jp.co.ma_go.R.layout.layout_drawer_menu};
        sViewsWithIds = new SparseIntArray();
        // Views found by id are placed in slots 5 and 6 of the array.
        sViewsWithIds.put(jp.co.ma_go.R.id.toolbar, 5);
        sViewsWithIds.put(jp.co.ma_go.R.id.fragment_container, 6);
    }

    public ActivityDrawerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root));
    }

    private ActivityDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order matters: 0 is the drawer, 4 the header, 3 the tab bar, 2 the menu button and
        // 1 the back button.
        super(bindingComponent, root,
                (androidx.drawerlayout.widget.DrawerLayout) bindings[0],
                (NavHeaderBinding) bindings[4],
                (com.google.android.material.tabs.TabLayout) bindings[3],
                (androidx.appcompat.widget.AppCompatImageButton) bindings[2]);
        FragmentContainerView fragmentContainer = (FragmentContainerView) bindings[6];
        ConstraintLayout toolbar = (ConstraintLayout) bindings[5];

        this.backButton = (androidx.appcompat.widget.AppCompatImageButton) bindings[1];
        // Tags on the mapped views are cleared once mapping is done.
        this.backButton.setTag(null);

        this.drawerLayout.setTag(null);
        if (this.navHeader != null) {
            setContainedBinding(this.navHeader);
        }
        this.tabLayout.setTag(null);
        this.menuButton.setTag(null);
        // Stores this binding on the root view under the dataBinding id so it can be looked up
        // from the view.
        root.setTag(jp.co.ma_go.R.id.dataBinding, this);
        // Runs last, after all fields are assigned, so the first pass binds every value.
        invalidateAll();
    }

    private static Object[] mapBindings(DataBindingComponent bindingComponent, View root) {
        return mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // The flags are copied and zeroed under the lock, so a setter called during this pass sets
        // bits for a new pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String version = mVersion;
        DrawerViewModel viewModel = mViewModel;
        Integer menuIndex = mMenuIndex;
        ClickDispatcher compositeMenuClickListener = null;
        View.OnClickListener compositeBackClickListener = null;
        int visibility;
        // 0x14 means view model or full rebind; with a null view model both listeners stay null
        // and are cleared below.
        if ((dirtyFlags & 0x14L) != 0b0) {
            if (viewModel != null) {
                compositeMenuClickListener = viewModel.menuClick();
                compositeBackClickListener = viewModel.backClick();
            }
        }
        if ((dirtyFlags & 0x18L) != 0b0) {
            // Null counts as 0. For example, index 2 shows the tab bar, while 0, 1 or null hide it
            // with GONE.
            int currentIndex = menuIndex == null ? 0 : menuIndex;
            boolean visible = currentIndex > 1;
            if ((dirtyFlags & 0x18L) != 0b0) {
                if (visible) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            visibility = visible ? View.VISIBLE : View.GONE;
        } else {
            // Not read on this path, since the tab bar is only updated under the same mask.
            visibility = 0;
        }
        if ((dirtyFlags & 0x14L) != 0b0) {
            this.navHeader.setViewModel(viewModel);
            this.backButton.setOnClickListener(compositeBackClickListener);
            this.menuButton.setOnClickListener(compositeMenuClickListener);
        }
        if ((dirtyFlags & 0x12L) != 0b0) {
            this.navHeader.setVersion(version);
        }
        if ((dirtyFlags & 0x18L) != 0b0) {
            this.tabLayout.setVisibility(visibility);
        }
        // Lets the header apply the variables just passed to it within this same pass.
        executeBindingsOn(navHeader);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header also counts, since executeBindings drives it.
        if (navHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variable ids are handled through this generic setter; the typed setters are the only
        // way in.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. Each mask in `executeBindings()` includes 0x10, so the
            // next pass rebinds every value.
            mDirtyFlags = 0x10L;
        }
        // The header is invalidated too, so a full rebind reaches its views.
        navHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included header uses the same lifecycle owner.
        navHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final void setViewModel(DrawerViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            // Bit 0x4 makes the next pass rewire the listeners and pass the view model to the
            // header.
            mDirtyFlags |= 0x4L;
        }
        notifyChange();
        requestRebind();
    }

    @Override
    public final void setMenuIndex(Integer menuIndex) {
        mMenuIndex = menuIndex;
        synchronized (this) {
            // Bit 0x8 makes the next pass recompute the tab bar's visibility.
            mDirtyFlags |= 0x8L;
        }
        notifyChange();
        requestRebind();
    }

    @Override
    public final void setVersion(String version) {
        mVersion = version;
        synchronized (this) {
            // Bit 0x2 makes the next pass hand the version to the header.
            mDirtyFlags |= 0x2L;
        }
        notifyChange();
        requestRebind();
    }

}
