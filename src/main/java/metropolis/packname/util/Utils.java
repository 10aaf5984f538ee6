package metropolis.packname.util;

import java.util.List;

import metropolis.packname.views.MapView;
import metropolis.packname.views.svgsupport.Shape;

public class Utils {
	private static List<List<String>> floors;
	
	/**
	 * Reverses encodeShapeId: "_x32_05" loses its first three characters and its
	 * underscores, giving "205". Ids starting with K pass through unchanged.
	 */
	public static String decodeShapeId(Shape shape) {
		if (shape == null) {
			return "";
		}
		return shape.getId().startsWith("K") ? shape.getId() : shape.getId().substring(3).replace("_", "");
	}

	public static String encodeShapeId(String id) {
		if (id == null) {
			id = "";
		} else if (!id.startsWith("K")) {
			id = "_x3" + id.charAt(0) + "_" + id.substring(1); 
		}
		return id;
	}
	
	/**
	 * Other ids take their first digit as the floor, so "205" gives 2. K ids use the map's level
	 * plus one.
	 */
	public static int getFloor(String locationId) {
		int floor = 0;
		if (locationId.startsWith("K")) {
			int level = MapView.getShapeFloorByShapeId(locationId);
			floor = level + 1;
		} else {
			floor = Integer.parseInt(locationId.charAt(0) + "");
		}
		return floor;
	}
}
