/*
 * Shows the details of the movie that DataModelProxy holds as current. initContent copies its
 * title, cast, director, ticket prices, schedule and description into text views and hands the
 * poster value to ImageLoader for the image view.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import metropolis.packname.R;
import metropolis.packname.data.Movies;
import metropolis.packname.proxy.DataModelProxy;

public class MovieViewFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_MOVIE";
		View v = inflater.inflate(R.layout.content_view_movie, container, false);
		initContent(v);
		return v;
    }
	
	private void initContent(View v) {
		
		// The current movie must be set in DataModelProxy before this view is built. It is read
		// only once, so later changes appear only when the view is recreated.
		Movies movie = DataModelProxy.instance().getCurrentMovie();
		
		TextView title = (TextView) v.findViewById(R.id.movie_title);
		title.setText(movie.getTitle());
		
		TextView cast = (TextView) v.findViewById(R.id.movie_cast_text);
		cast.setText(movie.getCast());

		TextView director = (TextView) v.findViewById(R.id.movie_director_text);
		director.setText(movie.getDirector());
		
		TextView ticketPrices = (TextView) v.findViewById(R.id.movie_ticket_prices_text);
		ticketPrices.setText(movie.getTicket_prices());

		TextView schedule = (TextView) v.findViewById(R.id.movie_schedule_text);
		schedule.setText(movie.getSchedule());
		
		TextView description = (TextView) v.findViewById(R.id.movie_description);
		description.setText(movie.getDescription());
		
		ImageView icon = (ImageView) v.findViewById(R.id.movie_image);
		// A new ImageLoader is created each time the view is built.
		ImageLoader imgLoader = new ImageLoader(getActivity());
		imgLoader.DisplayImage(movie.getPoster(), icon);
	}
}
