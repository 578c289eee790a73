/*
 * Squared Euclidean distance between two points, without taking a square root.
 */
package jp.co.dratera.digishot.kift;

class CalcUtils {

    static double ComputeSquaredDistance(Point2D a, Point2D b) {
        double dx = a.get_x() - b.get_x();
        double dy = a.get_y() - b.get_y();
        return dx * dx + dy * dy;
    }
}
