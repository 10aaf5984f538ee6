/*
 * One header and its additives, as nested in the additives asset; Gson fills name and additive
 * from keys of those names.
 */
package metropolis.packname.data;

import java.util.List;

/**
 * One group of food additives under a header name.
 */
public class Group {
	private String name;
	private List<Additive> additive;

	public String getName() {
		return name;
	}

	public List<Additive> getAdditive() {
		return additive;
	}
}
