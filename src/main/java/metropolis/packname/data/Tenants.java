/*
 * Carries one shop between the catalog JSON, the local tenant table and the shop screens. A partly
 * filled object also serves as a query, so every field has to keep null as the meaning "not
 * given". logo_2x and _op have no setters and are filled only by Gson. The other fields have
 * setters for the table and the screens.
 */
package metropolis.packname.data;

/**
 * A shop of the mall. Filled by Gson from the server's catalog (field names follow the JSON) and
 * from the tenant table. Every field starts null: DatabaseCommunication.getTenantList filters by
 * the first field that is set.
 */
public class Tenants {
	private Integer id;
	private Integer category_id;
	private String title;
	private String description;
	/**
	 * Kept as one string as sent; nothing here splits it into words.
	 */
	private String keywords;
	private String location;
	private String logo;
	private String logo_2x;
	private String phone;
	private String opening_hours;
	private String website;
	/**
	 * Local only, the server does not send it. Null means not known.
	 */
	private Boolean favorite;
	/**
	 * Change code of a catalog delta: "I", "U" or "D".
	 */
	private String _op;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCategory_id() {
		return category_id;
	}

	public void setCategory_id(Integer category_id) {
		this.category_id = category_id;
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

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo_2x() {
		return logo_2x;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOpening_hours() {
		return opening_hours;
	}

	public void setOpening_hours(String opening_hours) {
		this.opening_hours = opening_hours;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * Returns the stored Boolean; null means not known and would throw if unboxed.
	 */
	public Boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}

	public String get_op() {
		return _op;
	}
}
