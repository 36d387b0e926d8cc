/*
 * Declares the header binding with view model and version setters; it passes zero local observed
 * fields to the base class.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import viewmodel.DrawerViewModel;

public abstract class NavHeaderBinding extends ViewDataBinding {

    public String mVersion;

    public NavHeaderBinding(Object _bindingComponent, View _root) {
        super(_bindingComponent, _root, 0);
    }

    public abstract void setViewModel(DrawerViewModel viewModel);

    public abstract void setVersion(String version);
}
