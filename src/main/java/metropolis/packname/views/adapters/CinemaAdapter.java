/*
 * Binds a list of movies to rows showing a poster, title and director; clicking a row opens that
 * movie through MenuActivity unless a fragment animation is running. setItems keeps the caller's
 * list as given, unsorted, and getView reuses row views through a MoviesHolder tag.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.data.Movies;
import metropolis.packname.views.fragments.FragmentBackStack;

public class CinemaAdapter extends BaseAdapter {

	private List<Movies> items = new ArrayList<Movies>();
	private Context context;
	private ImageLoader imageLoader;
	
	public CinemaAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell_cinema_view, null);
			MoviesHolder holder = new MoviesHolder();

			holder.icon = (ImageView) convertView.findViewById(R.id.movie_icon);
			holder.name = (TextView) convertView.findViewById(R.id.movie_title);
			holder.director = (TextView) convertView.findViewById(R.id.movie_director);
			

			convertView.setTag(holder);
		}

		//holder and set custom items
		final  Movies  currentMovie  = (Movies)  getItem(position);
		// The listener is rebuilt on each bind so a recycled row opens the movie it currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FragmentBackStack.isAnimationInProgress()) {
					MenuActivity.instance().showMovie(currentMovie);
				}
			}
		});
		
		MoviesHolder holder = (MoviesHolder) convertView.getTag();
		
		// The icon is reset to the default drawable before the loader is asked for this movie's
		// poster, so a recycled row first drops the previous movie's image.
		holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_movie));
		imageLoader.DisplayImage(currentMovie.getPoster(), holder.icon);

		holder.name.setText(currentMovie.getTitle());
		holder.director.setText(currentMovie.getDirector());
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void setItems(List<Movies> items) {
		// The caller's list is kept by reference, and no refresh is triggered here.
		this.items = items;
	}

	private class MoviesHolder {
		ImageView icon;
		TextView name;
		TextView director;

	}
}
