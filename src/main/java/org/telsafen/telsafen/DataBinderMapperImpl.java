/*
 * Resolves which binding class to create for an inflated layout in this module. It knows one
 * layout, activity_register, and builds a RegisterBindingImpl for it after checking the root
 * view's tag. For any layout id it does not know, it returns null. collectDependencies passes the
 * data binding base adapters mapper along with it, and getLayoutId and convertBrIdToString give
 * the reverse lookups from tag to layout id and from variable id to name.
 */
package org.telsafen.telsafen;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.List;

import org.telsafen.telsafen.databinding.RegisterBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYREGISTER = 1;

  /**
   * Maps global R.layout ids to the local ids used in the switch below. SparseIntArray.get returns
   * 0 for an absent key, which the > 0 checks treat as an unknown layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(org.telsafen.telsafen.R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYREGISTER: {
          // Only this exact tag is accepted. A tagged view with any other value fails at once
          // instead of being bound with the wrong class.
          if ("layout/activity_register_0".equals(tag)) {
            return new RegisterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // After the tag check, this returns null for every layout id, including activity_register.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return "layout/activity_register_0".equals(tag) ? org.telsafen.telsafen.R.layout.activity_register : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // 1 is the viewModel variable of RegisterBindingImpl; other ids are left to the dependencies.
    return localId == 1 ? "viewModel" : null;
  }
}
