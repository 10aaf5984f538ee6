/*
 * Wraps the events answer; events is null when the key is absent.
 */
package metropolis.packname.data;

import java.util.List;

/**
 * Answer of the server's events request.
 */
public class EventsList {
	private List<Event> events;

	public List<Event> getEvents() {
		return events;
	}
}
