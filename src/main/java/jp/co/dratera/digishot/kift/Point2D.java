package jp.co.dratera.digishot.kift;

/**
 * A named point. name, x and y are the JSON keys in the config; tag is an index that the code
 * assigns (position in a list, or a member index).
 */
class Point2D {
    private String name;
    private double x;
    private double y;
    private int tag;

    Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Same name and coordinates, the given tag.
     */
    Point2D(Point2D p, int tag) {
        this.name = p.name;
        this.x = p.x;
        this.y = p.y;
        this.tag = tag;
    }

    /**
     * Same name and tag, coordinates times scale.
     */
    Point2D(Point2D p, double scale) {
        this.name = p.name;
        this.x = p.x * scale;
        this.y = p.y * scale;
        this.tag = p.tag;
    }

    String getName() {
        return name;
    }

    double get_x() {
        return x;
    }

    double get_y() {
        return y;
    }

    int get_tag() {
        return tag;
    }

    Point2D scalar(double unit) {
        return new Point2D(this, unit);
    }

    @Override
    public String toString() {
        return (name == null ? "" : name) + "(" + x + ", " + y + ")";
    }
}
