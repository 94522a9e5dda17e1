/*
 * Maps this module's seven data-binding layouts to their generated binding classes. getLayoutId
 * turns a view's layout tag into a layout id through LayoutIdLookup. getDataBinder turns a layout
 * id into a dense index through layoutIndexes, checks the view's tag against the one tag string
 * expected for that layout, and constructs the matching binding. Lookups that miss return 0 or
 * null, so the caller can try other mappers, such as the one returned by collectDependencies. The
 * two tables and the switch must stay in step: each layout needs an id entry, an index, a tag
 * string and a case.
 */
package io.torderex;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.vpn.support.FragmentBottomSheetLocationsBinding;
import app.vpn.support.ItemServerCityBinding;
import app.vpn.support.ItemServerFavoriteBinding;
import app.vpn.support.ItemSplitappBinding;
import app.vpn.support.ItemSplitappEmptyBinding;
import app.vpn.support.ItemSplitappHeaderBinding;
import app.vpn.support.ItemSplitipBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Each layout id is keyed to an index 1..7 used by the switch in getDataBinder(). An id that is not present
   * reads as 0, which getDataBinder() treats as not handled here.
   */
  public static final SparseIntArray layoutIndexes = new SparseIntArray(7);

  static {
    layoutIndexes.put(R.layout.fragment_bottom_sheet_locations, 1);
    layoutIndexes.put(R.layout.item_server_city, 2);
    layoutIndexes.put(R.layout.item_server_favorite, 3);
    layoutIndexes.put(R.layout.item_splitapp, 4);
    layoutIndexes.put(R.layout.item_splitapp_empty, 5);
    layoutIndexes.put(R.layout.item_splitapp_header, 6);
    layoutIndexes.put(R.layout.item_splitip, 7);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // The list holds a single mapper, the base-adapters one, so layouts not registered here can
    // still be resolved through it.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.item_splitip maps to 7 and selects the last case. An unregistered id reads
    // as 0, skips the whole block and falls through to return null.
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a registered layout, a view without a tag is an error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only the exact tag with the _0 suffix is accepted. Any other tag for this layout
          // throws an IllegalArgumentException that names the received tag. The other cases follow
          // the same rule.
          if ("layout/fragment_bottom_sheet_locations_0".equals(tag)) {
            return new FragmentBottomSheetLocationsBinding(view);
          }
          throw new IllegalArgumentException("The tag for fragment_bottom_sheet_locations is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/item_server_city_0".equals(tag)) {
            return new ItemServerCityBinding(view);
          }
          throw new IllegalArgumentException("The tag for item_server_city is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/item_server_favorite_0".equals(tag)) {
            return new ItemServerFavoriteBinding(view);
          }
          throw new IllegalArgumentException("The tag for item_server_favorite is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/item_splitapp_0".equals(tag)) {
            return new ItemSplitappBinding(view);
          }
          throw new IllegalArgumentException("The tag for item_splitapp is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/item_splitapp_empty_0".equals(tag)) {
            return new ItemSplitappEmptyBinding(view);
          }
          throw new IllegalArgumentException("The tag for item_splitapp_empty is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/item_splitapp_header_0".equals(tag)) {
            return new ItemSplitappHeaderBinding(view);
          }
          throw new IllegalArgumentException("The tag for item_splitapp_header is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/item_splitip_0".equals(tag)) {
            return new ItemSplitipBinding(view);
          }
          throw new IllegalArgumentException("The tag for item_splitip is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that are not registered in layoutIndexes.
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag. 0 is the not-found value.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/item_server_city_0" gives R.layout.item_server_city, while
    // "layout/item_server_city_1" misses and gives 0. The null check avoids unboxing a missing
    // entry.
    Integer tmpVal = LayoutIdLookup.originalCodeToLayoutId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of this module's layouts has a merge root, the only kind bound from several views.
    return null;
  }

  @Override
  public final String convertBrIdToString(int id) {
    // The names of the variable ids in BR.
    return id == BR._all ? "_all" : id == BR.viewModel ? "viewModel" : null;
  }

  // Maps layout tags to their layout ids.
  public static final class LayoutIdLookup {
    /**
     * Keys must be the same strings that getDataBinder() compares against. The capacity of 7 is the layout
     * count.
     */
    public static final HashMap<String, Integer> originalCodeToLayoutId = new HashMap<String, Integer>(7);

    static {
      originalCodeToLayoutId.put("layout/fragment_bottom_sheet_locations_0", R.layout.fragment_bottom_sheet_locations);
      originalCodeToLayoutId.put("layout/item_server_city_0", R.layout.item_server_city);
      originalCodeToLayoutId.put("layout/item_server_favorite_0", R.layout.item_server_favorite);
      originalCodeToLayoutId.put("layout/item_splitapp_0", R.layout.item_splitapp);
      originalCodeToLayoutId.put("layout/item_splitapp_empty_0", R.layout.item_splitapp_empty);
      originalCodeToLayoutId.put("layout/item_splitapp_header_0", R.layout.item_splitapp_header);
      originalCodeToLayoutId.put("layout/item_splitip_0", R.layout.item_splitip);
    }
  }

}
