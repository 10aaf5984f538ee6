/*
 * Wraps the device answer; Gson copies the uid key into uid.
 */
package metropolis.packname.data;

/**
 * Answer of the server's device request: the id the server gave this device.
 */
public class Device {
	private String uid;

	public String getUid() {
		return uid;
	}
}
