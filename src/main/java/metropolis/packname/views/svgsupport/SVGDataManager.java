/*
 * Loads serialized graph data and floor shape data from the app's assets through one shared
 * instance, and runs route searches over the cached graph. inflatePathData reads the node list
 * once and caches it. pathFromNodeToNode iterates that cache, so inflatePathData must run first.
 * Floor data is read fresh on every call and is not cached.
 */
package metropolis.packname.views.svgsupport;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;
import java.util.List;

public class SVGDataManager {

    public final static String TAG = SVGDataManager.class.getSimpleName();

    public static final String PATH_GRAPH_DATA = "path_graph.data";

    private List<GraphNode> nodeSet;

    private static SVGDataManager instance = null;

    private SVGDataManager() {
		/* Exists only to defeat instantiation. */
    }

    /**
     * Creates the shared instance on the first call; every later call returns the same object,
     * which owns the cached node list.
     */
    public static SVGDataManager instance() {
        if (instance == null) {
            instance = new SVGDataManager();
        }
        return instance;
    }

    public List<GraphNode> inflatePathData(AssetManager am) {
        // Later calls return the cached list. This includes an empty list cached after a failed
        // read, so a failed load is not retried.
        if (this.nodeSet != null) {
            return this.nodeSet;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(am.open(PATH_GRAPH_DATA));
            this.nodeSet = (List<GraphNode>) in.readObject();
            in.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            this.nodeSet = new LinkedList<GraphNode>();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            this.nodeSet = new LinkedList<GraphNode>();
        }
        return this.nodeSet;
    }

    public List<Shape> inflateFloorSettingsData(AssetManager am, int floor) {
        List<Shape> shapes;
        try {
            // The asset name is built from the floor number, so floor 2 reads
            // floor2_settings.data. Any exception yields an empty list.
            ObjectInputStream in = new ObjectInputStream(am.open("floor" + floor + "_settings.data"));
            shapes = (LinkedList<Shape>) in.readObject();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            shapes = new LinkedList<Shape>();
        }
        return shapes;
    }

    public List<Shape> inflateFloorPlanActiveAreas(AssetManager am, int floor) {
        LinkedList<Shape> shapes;
        try {
            ObjectInputStream in = new ObjectInputStream(am.open("floor" + floor + "_active_areas.data"));
            shapes = (LinkedList<Shape>) in.readObject();
            in.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            shapes = new LinkedList<Shape>();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            shapes = new LinkedList<Shape>();
        }
        return shapes;
    }

    public List<GraphNode> pathFromNodeToNode(GraphNode from, GraphNode to) {
        // Clears the search state left by any earlier search, because computePaths treats existing
        // distances as already found. from and to are expected to be nodes of this set.
        for (GraphNode node : nodeSet) {
            node.minDistance = Double.POSITIVE_INFINITY;
            node.previous = null;
        }
        Dijkstra.computePaths(from);
        return Dijkstra.getShortestPathTo(to);
    }
}
