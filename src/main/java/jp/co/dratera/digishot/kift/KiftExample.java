/*
 * Fits touches given on the command line to one composition of appconfig.json and prints the
 * block's pose, fit error and kind code. main loads the config and applies its block overwrites.
 * It then initialises a Config, builds a TouchPattern from the arguments and fits an affine
 * transformation. From that fit it derives center, rotation and inaccuracy, and checks the members
 * before it prints the kind code.
 */
package jp.co.dratera.digishot.kift;

import java.util.Map;

/**
 * Does a caller's part: fits touches given as arguments to a composition of the shipped config
 * and prints the block found.
 * Usage: &lt;composition name&gt; &lt;contact index&gt;:&lt;x&gt;,&lt;y&gt; ... (x, y in mm)
 */
public class KiftExample {

    /**
     * The config's coordinates are pixels of this size.
     */
    static final double PIXEL_TO_MM = 0.5;

    public static void main(String[] args) {
        // BlockImpl logs the kind code's text at debug level.
        System.setProperty("org.slf4j.simpleLogger.log.jp.co.dratera.digishot.kift", "debug");

        AppConfig appConfig = AppConfig.loadFromResource("appconfig.json");
        // Must run before Config.init, which takes BLOCK_TRIANGLE_SIDE_MARGIN as it is read on the
        // next lines, so the overwritten margin is the one used.
        appConfig.applyBlockConfigOverwrite();

        Config config = new Config();
        config.init(PIXEL_TO_MM, BlockConfig.BLOCK_TRIANGLE_SIDE_MARGIN, appConfig.getTeamComposition(args[0]));

        TouchPattern pattern = new TouchPattern();
        // An argument such as 3:12.5,4.0 becomes key 3 with point (12.5, 4.0). A missing colon or
        // comma throws ArrayIndexOutOfBoundsException, and a bad number throws
        // NumberFormatException.
        for (int i = 1; i < args.length; i++) {
            String[] indexAndXy = args[i].split(":");
            String[] xy = indexAndXy[1].split(",");
            pattern.put(Integer.parseInt(indexAndXy[0]), new Point2D(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])));
        }

        AffineTransformation matElems = config.compute_affine_transfomation(pattern, true);
        double maxDiff = config.calcMaxDiff(matElems, pattern);

        BlockImpl block = new BlockImpl();
        block.set_center(config.compute_center(matElems));
        // sc and ss share the factor scale, so for a positive scale atan2 of them yields the angle
        // θ alone.
        block.set_rotation(Math.atan2(matElems.ss, matElems.sc));
        block.set_inaccuracy(config.compute_inaccuracy(matElems, pattern));
        boolean valid = block.inspectPatternAndSetCode(config, pattern, appConfig);

        // A one-element buffer that compute_bit fills with the squared distance to the nearest
        // contact; it is reused for every touch.
        double[] nearest_dist2 = new double[1];
        for (Map.Entry<Integer, Point2D> e : pattern.entrySet()) {
            Point2D p = e.getValue();
            System.out.println("touch " + e.getKey() + " " + p + " lands on contact "
                    + config.compute_bit(p.get_x(), p.get_y(), matElems, nearest_dist2));
        }
        System.out.println("center: " + block.getCenter() + " mm");
        System.out.println("rotation: " + Math.toDegrees(block.getRotation()) + " deg");
        System.out.println("inaccuracy: " + block.get_inaccuracy() + " mm^2");
        System.out.println("largest deviation: " + maxDiff + " mm");
        if (!valid) {
            System.out.println("the members are not a valid combination of " + config.getName());
            return;
        }
        // Seven hex digits, one per nibble of KindCode.toInt.
        System.out.println("kind code: " + String.format("0x%07x", block.getKindCode()));
        if (appConfig.isEnableKindCodeRemap()) {
            Integer remapped = appConfig.remapKindCode(block.getKindCode());
            System.out.println("remapped kind code: " + (remapped == null ? "no mapping" : remapped));
        }
    }
}
