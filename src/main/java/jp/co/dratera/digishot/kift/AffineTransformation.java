package jp.co.dratera.digishot.kift;

/**
 * Rotation and scale (sc = scale·cosθ, ss = scale·sinθ) followed by the translation (tx, ty).
 */
class AffineTransformation {
    double sc, ss;
    double tx, ty;
    double scale;

    /**
     * The same forward mapping as Config.compute_center and compute_inaccuracy.
     */
    Point2D transform(Point2D v) {
        return new Point2D(sc * v.get_x() - ss * v.get_y() + tx, ss * v.get_x() + sc * v.get_y() + ty);
    }
}
