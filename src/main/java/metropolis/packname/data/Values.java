package metropolis.packname.data;

/**
 * One care label: its text and the name of the drawable that shows it.
 */
public class Values {
	private String text;
	private String image;

	public String getText() {
		return text;
	}

	public String getImage() {
		return image;
	}
}
