/*
 * Declares the binding for the drawer activity layout. It holds the drawer, the included header
 * binding, the tab bar and the menu button, plus the view model, menu index and version variables
 * that the subclass reads when it binds.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;

import viewmodel.DrawerViewModel;

public abstract class ActivityDrawerBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE = 0;

    public final DrawerLayout drawerLayout;

    public final NavHeaderBinding navHeader;

    public final TabLayout tabLayout;

    public final AppCompatImageButton menuButton;

    public DrawerViewModel mViewModel;

    /**
     * May be null; the implementation treats null as 0.
     */
    public Integer mMenuIndex;

    public String mVersion;

    public ActivityDrawerBinding(Object _bindingComponent, View _root,
                                 DrawerLayout drawerLayout, NavHeaderBinding navHeader, TabLayout tabLayout,
                                 AppCompatImageButton menuButton) {
        // The 1 passed on is the local field count that the data binding base class keeps for
        // observed fields.
        super(_bindingComponent, _root, 1);
        this.drawerLayout = drawerLayout;
        this.navHeader = navHeader;
        this.tabLayout = tabLayout;
        this.menuButton = menuButton;
    }

    public abstract void setViewModel(DrawerViewModel viewModel);

    public abstract void setMenuIndex(Integer menuIndex);

    public abstract void setVersion(String version);
}
