/*
 * Carries one shop category between the server's JSON, the local categories table and the
 * notification settings. Field names match the JSON keys, so renaming one stops Gson from filling
 * it. icon_2x and _op have no setters, so only Gson fills them.
 */
package metropolis.packname.data;

/**
 * A category of shops; parent 0 marks a root category. Filled by Gson from the server's catalog
 * and from the categories table.
 */
public class Categories {
	/**
	 * Boxed types let a missing value stay null instead of turning into 0, which would read as a
	 * root category.
	 */
	private Integer id;
	private Integer parent;
	private String title;
	private String icon;
	private String icon_2x;
	/**
	 * Local notification switches, not sent by the server. Null means not set; the query
	 * builders and prepareCategoriesValues tell null apart from a value.
	 */
	private Boolean notificationDiscount;
	private Boolean notificationEvent;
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

	public Integer getParent() {
		return parent;
	}

	public void setParent(Integer parent) {
		this.parent = parent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon_2x() {
		return icon_2x;
	}

	/**
	 * Returns the Boolean itself, so a caller has to check for null before using it as a boolean.
	 */
	public Boolean isNotificationDiscount() {
		return notificationDiscount;
	}

	public void setNotificationDiscount(Boolean notificationDiscount) {
		this.notificationDiscount = notificationDiscount;
	}

	public Boolean isNotificationEvent() {
		return notificationEvent;
	}

	public void setNotificationEvent(Boolean notificationEvent) {
		this.notificationEvent = notificationEvent;
	}

	public String get_op() {
		return _op;
	}
}
