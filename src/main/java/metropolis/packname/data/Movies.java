/*
 * Carries one film from the server's cinema JSON or the local table to the cinema screens, with
 * field names matching the JSON keys. schedule, ticket_prices and cast stay raw strings; nothing
 * here splits or parses them. poster_2x and _op have no setters, so only Gson fills them.
 */
package metropolis.packname.data;

/**
 * A film of the mall's cinema. Filled by Gson from the server's cinema list and from the movie
 * table.
 */
public class Movies {
	/**
	 * Boxed so that a missing id stays null instead of 0.
	 */
	private Integer id;
	private String title;
	private String description;
	private String director;
	private String schedule;
	private String ticket_prices;
	private String cast;
	private String poster;
	private String poster_2x;
	/**
	 * Change code of a cinema delta: "I", "U" or "D".
	 */
	private String _op;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getTicket_prices() {
		return ticket_prices;
	}

	public void setTicket_prices(String ticket_prices) {
		this.ticket_prices = ticket_prices;
	}

	public String getCast() {
		return cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getPoster_2x() {
		return poster_2x;
	}

	public String get_op() {
		return _op;
	}
}
