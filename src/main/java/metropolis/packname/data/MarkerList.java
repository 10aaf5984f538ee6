/*
 * Top level of the markers asset; Gson fills markers from the key of that name.
 */
package metropolis.packname.data;

import java.util.List;

/**
 * The care labels read from the markers.json asset.
 */
public class MarkerList {
	private List<Markers> markers;

	public List<Markers> getMarkers() {
		return markers;
	}
}
