/*
 * Wraps the mark_as_read answer; Gson fills status from the key of that name.
 */
package metropolis.packname.data;

/**
 * Answer of the server's mark_as_read request; status is "ok" on success.
 */
public class MarkAsRead {
	private String status;

	public String getStatus() {
		return status;
	}
}
