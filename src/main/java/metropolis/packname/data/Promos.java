/*
 * Carries one shop discount between the catalog JSON, the local promo table and the discount
 * screens. begin and end stay the server's strings, while sorting uses beginDate, which another
 * class fills from begin. Because beginDate is transient, Gson neither reads nor writes it. It is
 * therefore null on every freshly parsed object until it is set.
 */
package metropolis.packname.data;

import java.util.Date;

/**
 * A discount of a shop. Filled by Gson from the server's catalog and from the promo table.
 */
public class Promos {
	private Integer id;
	private Integer tenant_id;
	private String title;
	private String description;
	private String begin;
	private String end;
	private String image;
	private String image_2x;
	/**
	 * Kept as the string that was sent; nothing here does arithmetic with it.
	 */
	private String percent;
	/**
	 * Local only: "true", "false" or null.
	 */
	private String selected;
	/**
	 * begin parsed by DataModelProxy.sortPromo; not part of the JSON.
	 */
	private transient Date beginDate;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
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

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getSelected() {
		// selected is a String, not a Boolean, so test it by comparing with "true" and allow for
		// null.
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public String get_op() {
		return _op;
	}
}
