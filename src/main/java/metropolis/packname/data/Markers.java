/*
 * One care label category and its labels, nested under markers in the asset; Gson fills both
 * fields by name.
 */
package metropolis.packname.data;

import java.util.List;

/**
 * One group of care labels under a category header.
 */
public class Markers {
	private String category;
	private List<Values> values;

	public String getCategory() {
		return category;
	}

	public List<Values> getValues() {
		return values;
	}
}
