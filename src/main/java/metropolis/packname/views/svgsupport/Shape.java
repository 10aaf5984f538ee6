/*
 * Polygon made of an id and an ordered list of vertices, with point-in-polygon tests, area
 * centroids and conversion of vertices into screen coordinates. The contains and centroid methods
 * treat the list as a closed ring, pairing each vertex with the one before it and the first vertex
 * with the last. The screen conversion used by convertShape also feeds the scaled contains test
 * and getConvertedCentroid.
 */
package metropolis.packname.views.svgsupport;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Shape implements Serializable {
    private static final long serialVersionUID = -3219242100732479810L;
    private String id;
    private List<Point> points;

    public Shape() {
        this.points = new LinkedList<Point>();
    }
    
    public void setId(String id) {
		this.id = id;
	}
    
    public String getId() {
		return id;
	}
    
    public void setPoints(List<Point> points) {
		this.points = points;
	}
    
    public List<Point> getPoints() {
		return points;
	}
    
    /**
     * Uses the same even-odd test as contains(Point), but each vertex is first converted with
     * convertToScreenPoint and then multiplied by scale again before it is compared with p.
     */
    public boolean contains(Point p, float scale, float aspect, float x, float y) {
        int   j=points.size()-1;
        boolean oddNodes=false;

        for (int i=0; i<points.size(); i++) {
            Point pi = points.get(i);
            Point pj = points.get(j);

            Point convertedPi = convertToScreenPoint(pi, scale, x, y);
            Point convertedPj = convertToScreenPoint(pj, scale, x, y);

            if (
                (convertedPi.getY()*scale < p.getY() && convertedPj.getY()*scale >= p.getY() ||
                convertedPj.getY()*scale < p.getY() && convertedPi.getY()*scale >= p.getY()) &&
                (convertedPi.getX()*scale+(p.getY()-convertedPi.getY()*scale)/(convertedPj.getY()*scale-convertedPi.getY()*scale)*(convertedPj.getX()*scale-convertedPi.getX()*scale)<p.getX())) {
                    if(oddNodes) {
                        oddNodes = false;
                    } else {
                        oddNodes = true;
                    }
            }
            j = i;
        }

        return oddNodes;
    }

    public boolean contains(Point p) {
        int   j=points.size()-1;
        boolean oddNodes=false;
        
        for (int i=0; i<points.size(); i++) {
            Point pi = points.get(i);
            Point pj = points.get(j);
            // Counts how many edges a ray going left from p crosses; the straddle check also keeps
            // the divisor pj.y - pi.y nonzero. For the square (0,0),(2,0),(2,2),(0,2) and p=(1,1),
            // only the edge at x=0 lies left of p, so one crossing makes the result true.
            if (
                (pi.getY()<p.getY() && pj.getY()>=p.getY()
                ||   pj.getY()<p.getY() && pi.getY()>=p.getY()) &&
                (pi.getX()+(p.getY()-pi.getY())/(pj.getY()-pi.getY())*(pj.getX()
                -pi.getX())<p.getX())) {
                	if(oddNodes) {
                		oddNodes = false;
                	} else {
                		oddNodes = true;
                	}
            } 
            j = i;
        } 
        return oddNodes;
    }

    private Point convertToScreenPoint(Point p, float scale, float x, float y) {
        Point point = new Point();
        // For example, scale 1.5, p.x 10 and x 4 give 10*3 - 4*1.5 = 24.
        point.x = p.x * (scale * 2) - x*scale;
        point.y = p.y * (scale * 2) - y*scale;
        return point;
    }

    @Override
    public String toString() {
        return "";
    }

    public Point getCentroid() {
        Point c = new Point();
        float ds;
        float S = 0;
        int i;
        int j = points.size()-1;
        for (i = 0; i < points.size(); j=i++) {
            // ds is twice the signed area of the triangle from the origin to this edge. S
            // therefore ends as twice the polygon's area, and dividing by 3S gives the centroid;
            // the sign that comes from vertex order cancels out.
            ds = (points.get(j).x * points.get(i).y - points.get(i).x * points.get(j).y);
            c.x += (points.get(j).x + points.get(i).x) * ds;
            c.y += (points.get(j).y + points.get(i).y) * ds;
            S += ds;
        }

        // For the square with corners at 0 and 2, both sums come to 24 and S is 8, giving (1,1). A
        // zero-area polygon makes S zero, and the result is not finite.
        c.x /= (S*3);
        c.y /= (S*3);
        return c;
    }

    public Point getConvertedCentroid(float scale, float x, float y) {
        Shape s = convertShape(scale, x, y);

        Point c = new Point();
        float ds;
        float S = 0;
        int i;
        int j = s.points.size()-1;
        for (i = 0; i < s.points.size(); j=i++) {
            ds = (s.points.get(j).x * s.points.get(i).y - s.points.get(i).x * s.points.get(j).y);
            c.x += (s.points.get(j).x + s.points.get(i).x) * ds;
            c.y += (s.points.get(j).y + s.points.get(i).y) * ds;
            S += ds;
        }

        c.x /= (S*3);
        c.y /= (S*3);
        return c;
    }

    public Shape convertShape(float scale, float x, float y) {
        Shape s = new Shape();
        s.setId(id);
        for (Point p : getPoints()) {
            s.getPoints().add(convertToScreenPoint(p, scale, x, y));
        }
        return s;
    }

}
