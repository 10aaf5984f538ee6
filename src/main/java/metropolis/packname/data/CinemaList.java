/*
 * Wraps the cinema answer; Gson fills movies from the key of that name, and it stays null when the
 * key is absent.
 */
package metropolis.packname.data;

import java.util.List;

/**
 * Answer of the server's cinema request.
 */
public class CinemaList {
	private List<Movies> movies;

	public List<Movies> getMovies() {
		return movies;
	}
}
