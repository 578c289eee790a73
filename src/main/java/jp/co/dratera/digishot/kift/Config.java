/*
 * Prepares one team composition's geometry for matching touch patterns. init scales the contact
 * points by pixel_to_mm, builds a kd-tree over them and derives distance bounds for the first
 * three contacts. For a pattern whose keys index those vectors, compute_affine_transfomation fits
 * rotation, scale and translation. The fitted transform then feeds compute_center, calcMaxDiff,
 * compute_inaccuracy and compute_bit. Member extraction, validation and naming are delegated to
 * the TeamComposition.
 */
package jp.co.dratera.digishot.kift;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Config {

    private static Logger log = LoggerFactory.getLogger(Config.class);

    TeamComposition composition;
    /**
     * Squared lower and upper distance bounds for contact pairs 0-1, 1-2 and 2-0, set by
     * set_criteria.
     */
    double dist2_0_1_min, dist2_0_1_max;
    double dist2_1_2_min, dist2_1_2_max;
    double dist2_2_0_min, dist2_2_0_max;
    double centerX;
    double centerY;
    /**
     * Scaled contact points in the composition's order; pattern keys index this list.
     */
    private List<Point2D> vectors;
    private KdTree kdTree;

    private double contact_radius;
    private double contact_radius2;

    /**
     * Returns the largest unsquared distance between a transformed vector and its pattern point,
     * or 0 for an empty pattern.
     */
    double calcMaxDiff(AffineTransformation matElems, TouchPattern pattern) {

        // 最大ずれを計算
        log.trace("calcMaxDiff:");
        double maxdiff2 = 0;
        for (Map.Entry<Integer, Point2D> e : pattern.entrySet()) {
            int i_vec = e.getKey();
            Point2D v = vectors.get(i_vec);
            Point2D p = e.getValue();

            Point2D v1 = matElems.transform(v);

            double diff2 = CalcUtils.ComputeSquaredDistance(v1, p);
            log.trace(" expect={},actual={},diff2={}", v1, p, diff2);
            if (diff2 > maxdiff2) {
                maxdiff2 = diff2;
            }
        }
        double max = Math.sqrt(maxdiff2);
        log.trace(" max={}, scale={}", max, matElems.scale);

        return max;
    }

    // Least-squares fit of rotation, scale and translation mapping the contact vectors onto the pattern.
    AffineTransformation compute_affine_transfomation(TouchPattern pattern, boolean adjustScale) {
        AffineTransformation matElems = new AffineTransformation();

        // m is the contact vector and p (summed in sum_vx and sum_vy) the captured point;
        // sum_ax_by accumulates m·p and sum_ay_bx the cross term.
        double sum_mx, sum_my, sum_vx, sum_vy, sum_mx2_py2, sum_ax_by, sum_ay_bx;

        sum_mx = sum_my = sum_vx = sum_vy = sum_mx2_py2 = sum_ax_by = sum_ay_bx = 0;

        int count = 0;
        for (Map.Entry<Integer, Point2D> e : pattern.entrySet()) {

            int i_vec = e.getKey();
            Point2D vec = vectors.get(i_vec);
            double m_x = vec.get_x();
            double m_y = vec.get_y();

            Point2D pcc = e.getValue();
            double p_x = pcc.get_x();
            double p_y = pcc.get_y();

            sum_mx += m_x;
            sum_my += m_y;
            sum_vx += p_x;
            sum_vy += p_y;
            sum_ax_by += m_x * p_x + m_y * p_y;
            sum_ay_bx += p_y * m_x - p_x * m_y;
            sum_mx2_py2 += m_x * m_x + m_y * m_y;
            count++;
        }


        // denom is n·Σ|m|² − |Σm|², which is 0 for a single entry. Example: m=(0,0),(1,0) matched
        // to p=(0,0),(0,1) gives denom=1, sc=0 and ss=1, a 90° turn at scale 1.
        double denom = count * sum_mx2_py2 - sum_mx * sum_mx - sum_my * sum_my;
        matElems.sc = (-sum_mx * sum_vx - sum_my * sum_vy + sum_ax_by * count) / denom;
        matElems.ss = (sum_my * sum_vx - sum_mx * sum_vy + count * sum_ay_bx) / denom;

        Point2D captured_centroid = new Point2D(sum_vx / count, sum_vy / count);
        Point2D visualsize_centroid = new Point2D(sum_mx / count, sum_my / count);

        // Places the transformed vector centroid on the captured centroid; in the example tx=ty=0.
        matElems.tx = captured_centroid.get_x() - (visualsize_centroid.get_x() * matElems.sc - visualsize_centroid.get_y() * matElems.ss);
        matElems.ty = captured_centroid.get_y() - (visualsize_centroid.get_x() * matElems.ss + visualsize_centroid.get_y() * matElems.sc);

        matElems.scale = Math.sqrt(matElems.sc * matElems.sc + matElems.ss * matElems.ss);

        // Only sc and ss are normalized; tx and ty keep the values computed above.
        if (adjustScale) {
            // 補正
            matElems.sc /= matElems.scale;
            matElems.ss /= matElems.scale;
            matElems.scale = 1.0;
        }
        return matElems;
    }

    /**
     * Returns the nearest contact's tag when the squared distance that find_nearest leaves in
     * nearest_dist2[0] is strictly below contact_radius2, otherwise -1.
     */
    int compute_bit(double x, double y, AffineTransformation matelems, double[] nearest_dist2) {
        // 背景画像上の座標を、視覚認識上での座標系に戻す
        x -= matelems.tx;
        y -= matelems.ty;

        // 視覚認識上でのベクトルにおいて
        Point2D org = new Point2D(x * matelems.sc + y * matelems.ss, x * -matelems.ss + y * matelems.sc);

        // 距離最小のベクトルを検索
        Point2D nearest = kdTree.find_nearest(org, nearest_dist2, 0);
        log.trace(" compute_bit distance^2={}, maped={}, nearest={}", nearest_dist2[0], org, nearest);
        // 閾値以下の場合、ブロック群として認識。blockの場所にbitをたたせる
        if (nearest_dist2[0] < contact_radius2) {
            // 最小のベクトルを返す
            return nearest.get_tag();
        }
        return -1;
    }

    Point2D compute_center(AffineTransformation matelems) {
        double dstx = matelems.tx + matelems.sc * centerX - matelems.ss * centerY;
        double dsty = matelems.ty + matelems.ss * centerX + matelems.sc * centerY;
        return new Point2D(dstx, dsty);
    }

    /**
     * Mean squared residual; an empty pattern gives 0/0, which is NaN.
     */
    double compute_inaccuracy(AffineTransformation matElems, TouchPattern pattern) {
        int size = 0;
        double sum_diff2 = 0.0;
        for (Map.Entry<Integer, Point2D> e : pattern.entrySet()) {
            int i_vec = e.getKey();
            Point2D pt = vectors.get(i_vec);
            double x = pt.get_x();
            double y = pt.get_y();

            double vx = x * matElems.sc - y * matElems.ss + matElems.tx;
            double vy = x * matElems.ss + y * matElems.sc + matElems.ty;


            Point2D p = e.getValue();
            double diff_x = p.get_x() - vx;
            double diff_y = p.get_y() - vy;
            double diff2 = diff_x * diff_x + diff_y * diff_y;
            sum_diff2 += diff2;
            size++;
        }

        return sum_diff2 / size;
    }

    List<Point2D> extractSortedMembersWithMemberIndex(TouchPattern pattern) {
        return composition.extractSortedMembersWithMemberIndex(pattern);
    }

    public int getFullContactsCount() {
        return composition.getFullContactsCount();
    }

    public String getName() {
        return composition.getName();
    }

    public TeamCompositionSpecifier getSpecifier() {
        return composition.getSpecifier();
    }

    /**
     * Must run before the other methods use vectors, kdTree or the radius. BlockConfig is read
     * only here, so its later changes do not reach this Config.
     */
    void init(double pixel_to_mm, double margin, TeamComposition composition) {
        this.composition = composition;

        vectors = new ArrayList<>();
        for (Point2D p : composition.getContactsList()) {
            Point2D pn = new Point2D(p, pixel_to_mm);
            vectors.add(pn);
        }

        this.centerX = this.centerY = 14 * pixel_to_mm;

        // The tree gets a separate list, so vectors keeps the order that pattern keys rely on.
        kdTree = KdTree.create(new ArrayList<>(vectors), 0);

        contact_radius = BlockConfig.BLOCK_CONTACT_RADIUS * pixel_to_mm;
        contact_radius2 = contact_radius * contact_radius;

        set_criteria(pixel_to_mm, margin);
    }

    public boolean isValidMembers(List<Point2D> members) {
        return composition.isValidMembers(members);
    }

    /**
     * Needs at least three vectors. The margin is linear and each bound is (d ∓ margin)², so d=10
     * with margin 1 gives 81 and 121.
     */
    void set_criteria(double pixel_to_mm, double delta) {
        double eps2 = delta * pixel_to_mm;

        Point2D pt0 = vectors.get(0);
        Point2D pt1 = vectors.get(1);
        Point2D pt2 = vectors.get(2);

        double dist_0_1 = Math.sqrt(CalcUtils.ComputeSquaredDistance(pt0, pt1));
        double dist_1_2 = Math.sqrt(CalcUtils.ComputeSquaredDistance(pt1, pt2));
        double dist_2_0 = Math.sqrt(CalcUtils.ComputeSquaredDistance(pt2, pt0));

        double dist_min = dist_0_1 - eps2;
        dist2_0_1_min = dist_min * dist_min;
        double dist_max = dist_0_1 + eps2;
        dist2_0_1_max = dist_max * dist_max;

        dist_min = dist_1_2 - eps2;
        dist2_1_2_min = dist_min * dist_min;
        dist_max = dist_1_2 + eps2;
        dist2_1_2_max = dist_max * dist_max;

        dist_min = dist_2_0 - eps2;
        dist2_2_0_min = dist_min * dist_min;
        dist_max = dist_2_0 + eps2;
        dist2_2_0_max = dist_max * dist_max;
    }
}
