/*
 * Top level of the additives asset; Gson fills group from the key of that name.
 */
package metropolis.packname.data;

import java.util.List;

/**
 * The food additives read from the additives.json asset.
 */
public class GroupList {
	private List<Group> group;

	public List<Group> getGroup() {
		return group;
	}
}
