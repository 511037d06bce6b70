/*
 * Maps the three data export fragment layouts to their generated binding classes. getDataBinder
 * looks up the layout id in LAYOUT_IDS to get a local index from 1 to 3. It then checks that the
 * root view's tag names the same layout before building the matching binding. Layouts this mapper
 * does not know get null. collectDependencies adds the library's base adapters mapper.
 */
package com.lorsatia.appsupport;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.DefaultStateBinding;
import unnamed.ErrorStateBinding;
import unnamed.ReadyStateBinding;

public class AppSupportDataBinderMapper extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a missing key, so local indices start at 1 and 0 means the
   * layout is not handled here.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(3);
  static {
    LAYOUT_IDS.put(R.layout.fragment_data_export_default, 1);
    LAYOUT_IDS.put(R.layout.fragment_data_export_error, 2);
    LAYOUT_IDS.put(R.layout.fragment_data_export_ready, 3);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag check makes sure the binding class fits the inflated view; a missing tag or a
      // mismatched tag throws instead of building the wrong binding.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if("layout/fragment_data_export_default_0".equals(tag)) {
            return new DefaultStateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_export_default is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/fragment_data_export_error_0".equals(tag)) {
            return new ErrorStateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_export_error is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/fragment_data_export_ready_0".equals(tag)) {
            return new ReadyStateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_export_ready is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only the first view's tag is checked, and every path ends in null, so no binding is built
    // from a view array for these layouts.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The single dependency is the data binding library's base adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
