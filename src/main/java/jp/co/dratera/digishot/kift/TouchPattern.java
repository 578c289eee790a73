package jp.co.dratera.digishot.kift;

import java.util.TreeMap;

/**
 * The observed touches of one block, keyed by contact index (a position in
 * TeamComposition.getContactsList()), iterated in index order.
 */
class TouchPattern extends TreeMap<Integer, Point2D> {
}
