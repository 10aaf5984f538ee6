/*
 * Holds one food additive as read by Gson from the additives asset; the fields have no setters, so
 * Gson sets them by reflection.
 */
package metropolis.packname.data;

/**
 * One food additive. index is its code (such as "E100") and stays a String, since it goes to
 * TextView.setText. status is "nr", "external", "forbidden" or null.
 */
public class Additive {
	private String russian_name;
	private String index;
	private String status;

	public String getRussian_name() {
		return russian_name;
	}

	public String getIndex() {
		return index;
	}

	public String getStatus() {
		return status;
	}
}
