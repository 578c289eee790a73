/*
 * Checks fitting, contact lookup, the kd tree, kind decisions and unit conversion. Touches are
 * made from the composition's own contacts: they are converted to mm and moved by a known
 * placement, so each fitted value can be compared with that placement. The Config is rebuilt
 * before each test with the overwritten margin, and touches reads the composition of that Config.
 */
package jp.co.dratera.digishot.kift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Fits touches of a T1 block turned by 30 degrees and moved to (100, 50) mm, as KiftExample does.
 */
public class BlockTest {

    /**
     * The same pixel size as KiftExample, so fitted values are in mm.
     */
    private static final double PIXEL_TO_MM = 0.5;
    /**
     * cos and sin of 30 degrees for the placement's rotation.
     */
    private static final double COS = Math.cos(Math.PI / 6);
    private static final double SIN = Math.sin(Math.PI / 6);

    private AppConfig appConfig;
    private Config config;
    /**
     * The pose that the touches are made from, with scale 1 unless a test changes it.
     */
    private AffineTransformation placement;

    @Before
    public void setUp() {
        appConfig = AppConfig.loadFromResource("appconfig.json");
        appConfig.applyBlockConfigOverwrite();
        config = new Config();
        // Called after the overwrite, so the margin is 1.5 and dist2_0_1_min and dist2_0_1_max use
        // it.
        config.init(PIXEL_TO_MM, BlockConfig.BLOCK_TRIANGLE_SIDE_MARGIN, appConfig.getTeamComposition("T1"));
        placement = new AffineTransformation();
        placement.sc = COS;
        placement.ss = SIN;
        placement.tx = 100;
        placement.ty = 50;
    }

    /**
     * The touches at the given contacts of a block placed by placement.
     */
    private TouchPattern touches(int... contacts) {
        TouchPattern pattern = new TouchPattern();
        for (int i : contacts) {
            // The contact is converted from pixels to mm first, then placed, just as a real touch
            // would be measured.
            Point2D v = new Point2D(config.composition.getContactsList().get(i), PIXEL_TO_MM);
            pattern.put(i, placement.transform(v));
        }
        return pattern;
    }

    @Test
    public void fitsTouchesToComposition() {
        TouchPattern pattern = touches(0, 1, 2, 3, 4);
        // Touches that lie exactly on a scale-1 placement are fitted back to it, so the deviation
        // is 0.
        AffineTransformation fit = config.compute_affine_transfomation(pattern, true);
        assertEquals(COS, fit.sc, 1e-9);
        assertEquals(SIN, fit.ss, 1e-9);
        assertEquals(100, fit.tx, 1e-9);
        assertEquals(50, fit.ty, 1e-9);
        assertEquals(0, config.calcMaxDiff(fit, pattern), 1e-9);

        Point2D center = config.compute_center(fit);
        // The center lies at (7, 7) mm in the block's frame, and the placement maps it to 100 +
        // 7·cos − 7·sin, 50 + 7·sin + 7·cos.
        assertEquals(100 + 7 * COS - 7 * SIN, center.get_x(), 1e-9);
        assertEquals(50 + 7 * SIN + 7 * COS, center.get_y(), 1e-9);

        // One touch 0.5 mm off: largest deviation 0.5, mean squared residual 0.25 / 5.
        pattern.put(4, new Point2D(pattern.get(4).get_x() + 0.3, pattern.get(4).get_y() + 0.4));
        assertEquals(0.5, config.calcMaxDiff(fit, pattern), 1e-9);
        assertEquals(0.05, config.compute_inaccuracy(fit, pattern), 1e-9);

        // Without adjustScale the scale of a block twice as large is kept.
        placement.sc *= 2;
        // Doubling sc and ss keeps the 30 degree angle and doubles the scale.
        placement.ss *= 2;
        assertEquals(2, config.compute_affine_transfomation(touches(0, 1, 2), false).scale, 1e-9);

        // apex0 to apex1 is 10 mm, and the margin 1.5 times pixel_to_mm widens it by 0.75.
        assertEquals(9.25 * 9.25, config.dist2_0_1_min, 1e-9);
        assertEquals(10.75 * 10.75, config.dist2_0_1_max, 1e-9);
    }

    @Test
    public void findsContactOfTouchWithinRadius() {
        TouchPattern pattern = touches(0, 1, 2, 3, 4, 5, 6);
        AffineTransformation fit = config.compute_affine_transfomation(pattern, true);
        double[] nearest_dist2 = new double[1];
        for (int i = 0; i < 7; i++) {
            Point2D p = pattern.get(i);
            // Each touch is moved 1.4 mm along the 30 degree direction, so its squared distance is
            // 1.4² = 1.96. That lies within 1.5 mm, so the touch still lands on its own contact.
            assertEquals(i, config.compute_bit(p.get_x() + 1.4 * COS, p.get_y() + 1.4 * SIN, fit, nearest_dist2));
            assertEquals(1.96, nearest_dist2[0], 1e-9);
        }
        // The radius is 3 px, 1.5 mm.
        Point2D a = pattern.get(3);
        // 1.6 mm is beyond 1.5 mm, so no contact is returned, yet the squared distance 2.56 to the
        // nearest one is still reported.
        assertEquals(-1, config.compute_bit(a.get_x(), a.get_y() + 1.6, fit, nearest_dist2));
        assertEquals(2.56, nearest_dist2[0], 1e-9);
    }

    @Test
    public void kdTreeFindsExactNearest() {
        List<Point2D> contacts = appConfig.getTeamComposition("T2").getContactsList();
        // create sorts the list it is given, so a copy keeps the composition's contact order, and
        // with it each tag's position, intact.
        KdTree tree = KdTree.create(new ArrayList<>(contacts), 0);
        double[] nearest_dist2 = new double[1];
        // A 0.5 step grid; every target's result is compared with a brute-force minimum.
        for (double x = -2; x <= 30; x += 0.5) {
            for (double y = -2; y <= 30; y += 0.5) {
                Point2D target = new Point2D(x, y);
                double best = Double.MAX_VALUE;
                for (Point2D c : contacts) {
                    best = Math.min(best, CalcUtils.ComputeSquaredDistance(c, target));
                }
                Point2D nearest = tree.find_nearest(target, nearest_dist2, 0);
                // Zero tolerance, since both sides come from the same distance formula.
                assertEquals(best, nearest_dist2[0], 0);
                assertEquals(best, CalcUtils.ComputeSquaredDistance(nearest, target), 0);
            }
        }
    }

    @Test
    public void decidesKindFromMembers() {
        BlockImpl block = new BlockImpl();
        TouchPattern pattern = touches(0, 1, 2, 3, 4);
        assertTrue(block.inspectPatternAndSetCode(config, pattern, appConfig));
        // Members a and b at contacts 3 and 4 fill slots 1 and 2 under T1: apexes 0, 0, 0, count
        // 7.
        assertEquals(0x0007120, block.getKindCode());

        BlockImpl outside = new BlockImpl();
        // Contacts 4 and 5 are members b and c, which T1 does not accept; the call returns false
        // and the kind code stays 0.
        assertFalse(outside.inspectPatternAndSetCode(config, touches(0, 1, 2, 4, 5), appConfig));
        assertEquals(0, outside.getKindCode());

        // T2 names no valid combinations, so any members are accepted.
        config.init(PIXEL_TO_MM, BlockConfig.BLOCK_TRIANGLE_SIDE_MARGIN, appConfig.getTeamComposition("T2"));
        // After init, touches reads T2's contacts, so the same indexes now denote T2's b and c.
        assertTrue(block.inspectPatternAndSetCode(config, touches(0, 1, 2, 4, 5), appConfig));
        // Apexes 0, 1, 1, count 7, and slots 2 and 3 for b and c.
        assertEquals(0x0117230, block.getKindCode());

        // Touches on members only, with no apex, make the inspection throw.
        assertThrows(RuntimeException.class, () -> block.inspectPatternAndSetCode(config, touches(3, 4, 5, 6), appConfig));
    }

    @Test
    public void convertsBlockCenterToOtherUnit() {
        BlockImpl block = new BlockImpl();
        block.set_center(new Point2D(10, 20));
        block.set_rotation(0.5);
        // Converting the unit scales the center by 0.1 and leaves the rotation in radians
        // untouched.
        block.convertGeometricUnit(0.1);
        assertEquals(1, block.getCenter().get_x(), 1e-12);
        assertEquals(2, block.getCenter().get_y(), 1e-12);
        assertEquals(0.5, block.getRotation(), 0);
    }
}
