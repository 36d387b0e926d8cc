/*
 * Maps two data-binding layouts to their generated binding classes, keyed by layout resource id
 * and checked against each root view's tag. Every lookup first turns the resource id into a local
 * index through layoutIds and then matches the tag, so a view inflated from a different layout
 * version is rejected instead of being bound wrongly. Lookups for the shared base adapters go
 * through the one dependency mapper.
 */
package jp.quavalor.ibox.sample;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.ui.binding.ActivityDrawerBindingImpl;
import app.ui.binding.NavHeaderBindingImpl;

import jp.co.ma_go.R;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps layout resource id to local index 1 or 2; SparseIntArray.get returns 0 for unknown ids,
   * which the binders treat as "not mine".
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(2);

  static {
    layoutIds.put(R.layout.activity_main, 1);
    layoutIds.put(R.layout.layout_drawer_menu, 2);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The base-adapters mapper is returned so bindings it knows about can be found through this
    // mapper as well.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // An unknown layout returns null rather than failing, so another mapper can still handle it.
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case  1: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityDrawerBindingImpl(component, view);
          }
          // A tag that is present but different, e.g. "layout/activity_main_1", is rejected here.
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/layout_drawer_menu_0".equals(tag)) {
            return new NavHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_drawer_menu is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // An empty array, or a layout this mapper does not know, yields null before any tag is read.
    if (view.length == 0) {
      return null;
    }
    if (layoutIds.get(layoutId) <= 0) {
      return null;
    }
    View view0 = view[0];
    // Only the first view's tag is checked; none of the shown layouts is bound from several root
    // views, so every path ends in null.
    if (view0.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The root tags of the two layouts, as getDataBinder checks them.
    if ("layout/activity_main_0".equals(tag)) {
      return R.layout.activity_main;
    }
    if ("layout/layout_drawer_menu_0".equals(tag)) {
      return R.layout.layout_drawer_menu;
    }
    // 0 means no layout matched, the same value the SparseIntArray lookups treat as unknown.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The variables are set through the bindings' setters; no BR ids are kept here.
    return null;
  }

}
