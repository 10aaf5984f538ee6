/*
 * Wraps the catalog answer: Gson fills the categories, promos and tenants lists from the top-level
 * keys with those same names, and a missing key leaves the empty list in place.
 */
package metropolis.packname.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the server's catalog request. The lists start empty, so a part missing from the
 * answer reads as no rows.
 */
public class CategoryList {
	private List<Categories> categories = new ArrayList<Categories>();
	private List<Promos> promos = new ArrayList<Promos>();
	private List<Tenants> tenants = new ArrayList<Tenants>();

	public List<Categories> getCategories() {
		return categories;
	}

	public List<Promos> getPromos() {
		return promos;
	}

	public List<Tenants> getTenants() {
		return tenants;
	}
}
