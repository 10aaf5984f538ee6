/*
 * Serializable graph vertex that holds a drawing position and metadata, plus the mutable search
 * state that Dijkstra reads and writes: adjacencies, minDistance and previous. Ordering by
 * minDistance lets a PriorityQueue return the nearest unsettled node first.
 */
package metropolis.packname.views.svgsupport;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class GraphNode implements Serializable, Comparable<GraphNode> {
	/**
	 * Must match the value stored in graph data that is already serialized, or reading that data
	 * fails with InvalidClassException.
	 */
	private static final long serialVersionUID = -7941832137566183877L;
	
	private double x;
    private double y;
    private Double distance = Double.POSITIVE_INFINITY;
    private int nodeId = -1;
    private int layer = -1;
    private boolean visited;
    private List<Integer> siblings = new LinkedList<Integer>();
    private boolean hideEdges;
    
    public List<Edge> adjacencies = new LinkedList<Edge>();
	/**
	 * Infinity marks a node that has not been reached yet; SVGDataManager resets this value before
	 * each search.
	 */
	public double minDistance = Double.POSITIVE_INFINITY;
	public GraphNode previous;

    @Override
    public int compareTo(GraphNode other) {
        return Double.compare(minDistance, other.minDistance);
    }
    
	public void setX(double x) {
		this.x = x;
	}
	public double getX() {
		return x;
	}
	public void setY(double y) {
		this.y = y;
	}
	public double getY() {
		return y;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
	public int getNodeId() {
		return nodeId;
	}
	public void setLayer(int layer) {
		this.layer = layer;
	}
	public int getLayer() {
		return layer;
	}
	public void setSiblings(List<Integer> siblings) {
		this.siblings = siblings;
	}
	public List<Integer> getSiblings() {
		return siblings;
	}
	public void setHideEdges(boolean hideEdges) {
		this.hideEdges = hideEdges;
	}
	public boolean isHideEdges() {
		return hideEdges;
	}
}
