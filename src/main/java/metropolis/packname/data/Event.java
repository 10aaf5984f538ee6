/*
 * Carries one mall event from the server's JSON or the local table to the event screens. The field
 * names match the JSON keys.
 */
package metropolis.packname.data;

/**
 * An event of the mall. Filled by Gson from the server's event list and from the event table.
 */
public class Event {
	/**
	 * Boxed so that a field left out by the JSON or the row stays null instead of 0.
	 */
	private Integer id;
	/**
	 * 0 for an event that belongs to no shop.
	 */
	private Integer tenant_id;
	private String title;
	private String text;
	private String image;
	private String image_2x;
	/**
	 * Kept as the server's string; nothing here parses it.
	 */
	private String date;
	/**
	 * Whether this device has marked the event as read.
	 */
	private Boolean read;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(Integer tenant_id) {
		this.tenant_id = tenant_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage_2x() {
		return image_2x;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Null when neither source set it, so a caller has to check before unboxing it.
	 */
	public Boolean getRead() {
		return read;
	}

	public void setRead(Boolean read) {
		this.read = read;
	}
}
