/*
 * Runs Dijkstra's search over GraphNode objects. Each node keeps its own best distance and
 * predecessor, and getShortestPathTo then follows the predecessors back from a target. Every node
 * must start at infinite distance with no predecessor.
 */
package metropolis.packname.views.svgsupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

public class Dijkstra {

	public static void computePaths(GraphNode source) {
		source.minDistance = 0.;
		PriorityQueue<GraphNode> vertexQueue = new PriorityQueue<GraphNode>();
		vertexQueue.add(source);

		while (!vertexQueue.isEmpty()) {
			GraphNode u = vertexQueue.poll();

			// Visit each edge exiting u
			for (Edge e : u.adjacencies) {
				GraphNode v = e.target;
				double weight = e.weight;
				double distanceThroughU = u.minDistance + weight;
				if (distanceThroughU < v.minDistance) {
					// PriorityQueue does not reorder an element when its key changes, so v is
					// removed before its distance drops and added again afterwards.
					vertexQueue.remove(v);

					v.minDistance = distanceThroughU;
					v.previous = u;
					vertexQueue.add(v);
				}
			}
		}
	}

	public static List<GraphNode> getShortestPathTo(GraphNode target) {
		List<GraphNode> path = new ArrayList<GraphNode>();
		// A target that was never reached has no predecessor, so the returned path holds only that
		// node.
		for (GraphNode vertex = target; vertex != null; vertex = vertex.previous) {
			System.out.println(vertex.minDistance);
			path.add(vertex);
		}
		Collections.reverse(path);
		return path;
	}

}
