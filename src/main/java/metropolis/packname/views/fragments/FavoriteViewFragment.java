/*
 * Shows the user's favourite tenants either grouped by category or as one alphabetical list, with
 * two toggle buttons and arrows marking the active mode. The favourites are queried from the
 * database once, in initContent, and both modes render that same list. The active mode is stored
 * in MenuActivity's favourite-button flag rather than in this fragment. onResume restores the mode
 * from that flag, and the click listeners change the flag before re-rendering. The shared
 * category-list layout is reused with its search box hidden and the favourites title shown.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Categories;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.views.adapters.AlphabeticalTenantAdapter;
import metropolis.packname.views.adapters.CategoriesAdapter;

public class FavoriteViewFragment extends BaseFragment {

  private ListView list;
  private View arrowCategoryView;
  private View arrowAlphabeticalView;
  protected boolean showCategories;
  
  private ArrayList<Tenants> tenants;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    KEY = "KEY_FAVORITES";
    View v = inflater.inflate(R.layout.content_view_category_list, container, false);

    initContent(v);

    return v;
  }

  /**
   * Rendering happens here rather than in onCreateView, using the tenants loaded there; returning
   * to the screen redraws the list but does not query the database again.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (MenuActivity.instance().isFlagFavoritButton()) {
      showCategories();
    } else {
      showAlphabeticalTenants();
    }
  }

  private void initContent(View v) {

    LinearLayout btnCategoryView = (LinearLayout) v.findViewById(R.id.btn_categories_view);
    arrowCategoryView = v.findViewById(R.id.arrow_categories_view);
    btnCategoryView.setOnClickListener(new SuperCategoryOnClickListener());

    LinearLayout btnAlphabeticalView = (LinearLayout) v.findViewById(R.id.btn_alphabetical_view);
    arrowAlphabeticalView = v.findViewById(R.id.arrow_alphabetical_view);
    btnAlphabeticalView.setOnClickListener(new AlphabeticalCategoryOnClickListener());

    list = (ListView) v.findViewById(R.id.list_categories_view);
    v.findViewById(R.id.search).setVisibility(View.GONE);
    v.findViewById(R.id.favorite_title).setVisibility(View.VISIBLE);
    // init options
    Tenants param = new Tenants();
    // A Tenants object with favorite set to true is passed as the query to getTenantList.
    param.setFavorite(true);
    tenants = DatabaseCommunication.getInstance(getActivity()).getTenantList(param);
  }

  public void setShowCategories(boolean showCategories) {
    this.showCategories = showCategories;
  }

  /**
   * Groups the favourite tenants into categories through the data proxy; the adapter is created
   * with KEY_SHOW_TENANT_LIST for its rows.
   */
  public void showCategories() {
    arrowCategoryView.setVisibility(View.VISIBLE);
    arrowAlphabeticalView.setVisibility(View.INVISIBLE);
    List<Categories> category = DataModelProxy.instance().getListCategoryByTenants(getActivity(), tenants);
    CategoriesAdapter adapter = new CategoriesAdapter(getActivity(), CategoriesAdapter.KEY_SHOW_TENANT_LIST);
    adapter.setItems(category);
    list.setAdapter(adapter);
    adapter.notifyDataSetInvalidated();
  }

  /**
   * Hands the favourite tenants straight to the alphabetical adapter, with no grouping step.
   */
  public void showAlphabeticalTenants() {
    arrowCategoryView.setVisibility(View.INVISIBLE);
    arrowAlphabeticalView.setVisibility(View.VISIBLE);
    AlphabeticalTenantAdapter adapter = new AlphabeticalTenantAdapter(getActivity());
    adapter.setItems(tenants);
    list.setAdapter(adapter);
    adapter.notifyDataSetInvalidated();
  }

  /**
   * Acts only when category mode is active: it clears the flag and switches views. A tap while
   * already in alphabetical mode does nothing.
   */
  private class AlphabeticalCategoryOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (MenuActivity.instance().isFlagFavoritButton()) {
        MenuActivity.instance().setFlagFavoritButton(false);
        showAlphabeticalTenants();
      }
    }
  }

  /**
   * Acts only from alphabetical mode; it resets the current super-category id to 0 before setting
   * the flag and showing categories.
   */
  private class SuperCategoryOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (!MenuActivity.instance().isFlagFavoritButton()) {
        DataModelProxy.instance().setCurrentSuperCategoryId(0);
        MenuActivity.instance().setFlagFavoritButton(true);
        showCategories();
      }
    }
  }
}
