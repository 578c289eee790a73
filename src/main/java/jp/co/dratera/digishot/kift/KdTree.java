package jp.co.dratera.digishot.kift;

import java.util.Comparator;
import java.util.List;

/**
 * 2-d tree: splits at the median on x at even depth and on y at odd depth.
 */
class KdTree {
    private Point2D point;
    private KdTree left;
    private KdTree right;

    /**
     * Sorts the list it is given. Returns null for an empty list.
     */
    static KdTree create(List<Point2D> points, int depth) {
        if (points.isEmpty()) {
            return null;
        }
        points.sort(Comparator.comparingDouble(p -> axis(p, depth)));
        int median = points.size() / 2;
        KdTree node = new KdTree();
        node.point = points.get(median);
        node.left = create(points.subList(0, median), depth + 1);
        node.right = create(points.subList(median + 1, points.size()), depth + 1);
        return node;
    }

    private static double axis(Point2D p, int depth) {
        return (depth % 2 == 0) ? p.get_x() : p.get_y();
    }

    /**
     * Returns the exact nearest point; element 0 of nearest_dist2 receives its squared distance.
     */
    Point2D find_nearest(Point2D target, double[] nearest_dist2, int depth) {
        Point2D best = point;
        double best_dist2 = CalcUtils.ComputeSquaredDistance(point, target);

        double diff = axis(target, depth) - axis(point, depth);
        KdTree near = (diff < 0) ? left : right;
        KdTree far = (diff < 0) ? right : left;

        if (near != null) {
            Point2D p = near.find_nearest(target, nearest_dist2, depth + 1);
            if (nearest_dist2[0] < best_dist2) {
                best = p;
                best_dist2 = nearest_dist2[0];
            }
        }
        // The other side can only hold a nearer point when the splitting line is nearer.
        if (far != null && diff * diff < best_dist2) {
            Point2D p = far.find_nearest(target, nearest_dist2, depth + 1);
            if (nearest_dist2[0] < best_dist2) {
                best = p;
                best_dist2 = nearest_dist2[0];
            }
        }
        nearest_dist2[0] = best_dist2;
        return best;
    }
}
