/*
 * Global block geometry defaults, replaceable through AppConfig.applyBlockConfigOverwrite.
 */
package jp.co.dratera.digishot.kift;

class BlockConfig {

    static double BLOCK_CONTACT_RADIUS = 4;

    /*
    * [mm]
    */
    static double BLOCK_TRIANGLE_SIDE_MARGIN = 2.0;
}
