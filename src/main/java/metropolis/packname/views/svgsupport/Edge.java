/*
 * Immutable weighted link to a target node; Dijkstra adds the weight to the source node's
 * distance.
 */
package metropolis.packname.views.svgsupport;

import java.io.Serializable;

public class Edge implements Serializable {
	public final GraphNode target;
	public final double weight;

	public Edge(GraphNode argTarget, double argWeight) {
		target = argTarget;
		weight = argWeight;
	}
}
