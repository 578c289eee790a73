/*
 * Holds the result for one detected block: its center, rotation, fit inaccuracy and kind code. The
 * code is either set directly or computed by inspectPatternAndSetCode. That method takes the
 * member contacts a Config extracts from a touch pattern and packs the composition specifier and
 * up to three member slots into a KindCode.
 */
package jp.co.dratera.digishot.kift;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockImpl {
    private static Logger log = LoggerFactory.getLogger(BlockImpl.class);
    private String codeString;
    private double inaccuracy; // (mm)
    private double inaccuracy0; // (mm)
    private Point2D center0;
    private Point2D center_; // (mm, mm)
    private double rotation0; // rad
    private double rotation_; // rad
    private int code;

    /**
     * Stays -1 until setMaxSquredMemberDistance is called.
     */
    double maxSquredMemberDistance = -1;

    BlockImpl() {
    }

    /**
     * Only the center is multiplied by unit; center0, rotations and inaccuracies keep their
     * values.
     */
    void convertGeometricUnit(double unit) {
        center_ = center_.scalar(unit);
    }

    public Point2D getCenter() {
        return center_;
    }

    public int getKindCode() {
        return code;
    }

    public double getRotation() {
        return rotation_;
    }

    double get_inaccuracy() {
        return inaccuracy;
    }

    /**
     * Throws when more than three contacts are members. Returns false and leaves code and
     * codeString untouched when the members are not a valid combination.
     */
    boolean inspectPatternAndSetCode(Config cfg, TouchPattern pattern, KindCode.ContactsPlacementRegistry reg) {
        TeamCompositionSpecifier compSpec = cfg.getSpecifier();

        List<Point2D> sortedMembers = cfg.extractSortedMembersWithMemberIndex(pattern);

        if (sortedMembers.size() > 3) {
            throw new RuntimeException("Too many contacts as members.");
        }

        if (!cfg.isValidMembers(sortedMembers)) {
            return false;
        }
        // Each slot holds the member's tag plus one, so 0 marks an empty slot; two members tagged
        // 0 and 4 give m0=1, m1=5, m2=0.
        int m0 = (sortedMembers.size() <= 0) ? 0 : sortedMembers.get(0).get_tag() + 1;
        int m1 = (sortedMembers.size() <= 1) ? 0 : sortedMembers.get(1).get_tag() + 1;
        int m2 = (sortedMembers.size() <= 2) ? 0 : sortedMembers.get(2).get_tag() + 1; // memberの位置も0〜
        KindCode kc = new KindCode(compSpec, m0, m1, m2);
        code = kc.toInt();
        // codeString has no getter; only the debug log below reads it.
        codeString = kc.asString(reg);
        if (log.isDebugEnabled()) {
            log.debug("team composition:{}", cfg.getName());
            log.debug("apex0 idx={}, p={}", compSpec.getApex0(), pattern.get(0));
            log.debug("apex1 idx={}, p={}", compSpec.getApex1(), pattern.get(1));
            log.debug("apex2 idx={}, p={}", compSpec.getApex2(), pattern.get(2));
            for (int i = 0; i < sortedMembers.size(); i++) {
                Point2D p = sortedMembers.get(i);
                log.debug("member{} p={}", i, p);
            }
            log.debug("block:{}-{}-{}-{}", cfg.getName(), m0, m1, m2);
            log.debug("kindCode:{} ({})", code, codeString);
        }
        return true;
    }

    public void setCenter0(Point2D center0) {
        this.center0 = center0;
    }

    void setCode(int code) {
        this.code = code;
    }

    public void setMaxSquredMemberDistance(double maxSquredMemberDistance) {
        this.maxSquredMemberDistance = maxSquredMemberDistance;
    }

    public void setRotation0(double rotation0) {
        this.rotation0 = rotation0;
    }

    void set_center(Point2D center) {
        center_ = center;
    }

    void set_inaccuracy(double inaccuracy) {
        log.debug("inaccuracy:{}", inaccuracy);
        this.inaccuracy = inaccuracy;
    }

    void set_inaccuracy0(double inaccuracy0) {
        log.debug("inaccuracy0:{}", inaccuracy0);
        this.inaccuracy0 = inaccuracy0;
    }

    void set_rotation(double rotation) {
        this.rotation_ = rotation;
    }

}
