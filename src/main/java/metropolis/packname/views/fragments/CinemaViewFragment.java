/*
 * Shows the cinema's movie list, reusing the discounts layout with its title changed to cinema.
 * showCinema attaches a new CinemaAdapter and fills it with the list DataModelProxy.getCinemaList
 * returns right away. When the listener reports success, showCinema runs again and rebuilds the
 * list; failures are ignored.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import metropolis.packname.R;
import metropolis.packname.data.Movies;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.views.adapters.CinemaAdapter;

public class CinemaViewFragment extends BaseFragment {

    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        KEY = "KEY_LAYOUT_CINEMA";

        View v = inflater.inflate(R.layout.content_view_discounts_list, container, false);
        initContent(v);

        return v;
    }

    private void initContent(View v) {
        ((TextView) v.findViewById(R.id.title)).setText(R.string.cinema);

        // Must be assigned before showCinema, which sets the adapter on it.
        list = (ListView) v.findViewById(R.id.list_discounts);

        showCinema();
    }

    public void showCinema() {
        CinemaAdapter adapter = new CinemaAdapter(this.getActivity());
        list.setAdapter(adapter);

        // The returned list is shown immediately, and responseOk replaces the adapter with a new
        // one through another showCinema call.
        adapter.setItems(DataModelProxy.instance().getCinemaList(getActivity(), new ResponseListener<List<Movies>>() {

            @Override
            public void responseOk(List<Movies> response) {
                showCinema();
            }

            @Override
            public void responseFail(String error) {

            }
        }));
        // Invalidating after setItems makes the list redraw with the movies just set.
        adapter.notifyDataSetInvalidated();
    }
}
