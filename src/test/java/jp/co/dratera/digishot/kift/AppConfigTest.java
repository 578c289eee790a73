/*
 * Checks AppConfig against test resources. It covers loading and notice checking, building
 * compositions and looking them up by name or specifier, and rejecting bad definitions. It also
 * checks resolving member names as a ContactsPlacementRegistry, kind code encoding and remapping,
 * and applying the block config overwrite. Compositions are built when getAsTeamCompositions or a
 * lookup is first called, not when the file is loaded.
 */
package jp.co.dratera.digishot.kift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.Test;

public class AppConfigTest {

    private final AppConfig appConfig = AppConfig.loadFromResource("appconfig.json");
    /**
     * T1 in appconfig.json has apex tags 0, 0, 0 and 7 contacts; T2 has apex tags 0, 1, 1 and 7
     * contacts.
     */
    private final TeamCompositionSpecifier t1Spec = new TeamCompositionSpecifier(0, 0, 0, 7);
    private final TeamCompositionSpecifier t2Spec = new TeamCompositionSpecifier(0, 1, 1, 7);

    @Test
    public void refusesConfigWithWrongNotice() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> AppConfig.loadFromResource("bad-notice.json"));
        assertEquals("Wrong config content.", e.getMessage());
    }

    @Test
    public void composesAndLooksUpCompositions() {
        assertEquals(Set.of("T1", "T2"), appConfig.getAsTeamCompositions().keySet());
        TeamComposition t2 = appConfig.getTeamComposition("T2");
        assertEquals(t2Spec, t2.getSpecifier());
        // A newly built specifier finds the very instance that the name lookup returned.
        assertSame(t2, appConfig.getTeamComposition(t2Spec));
        assertEquals(7, t2.getContactsList().size());
        // A tag is the contact's position, so the last of 7 contacts has tag 6.
        assertEquals(6, t2.getContactsList().get(6).get_tag());

        assertThrows(NoSuchElementException.class, () -> appConfig.getTeamComposition("T3"));
        // This differs from T2's specifier only in the contact count, and still finds nothing.
        assertThrows(NoSuchElementException.class, () -> appConfig.getTeamComposition(new TeamCompositionSpecifier(0, 1, 1, 6)));
    }

    @Test
    public void refusesWrongDefinitions() {
        // Each file loads without error; the message comes only when getAsTeamCompositions builds
        // the compositions.
        String[][] fileAndMessage = {
                {"bad-apex-name.json", "Wrong apex name. No def found. name=X, definitionName=T"},
                {"apex-count.json", "Wrong length of apexes. length=2, definitionName=T"},
                {"bad-member-contacts.json", "Wrong member contacts name. memberContacts=X, definitionName=T"},
                {"dup-name.json", "Duplicated team composition name. name='T'"},
                {"dup-spec.json", "Duplicated apexes or fullContactsCount.between 'U' and 'T'"},
                {"apex0-size.json", "apex0 size must be 1"},
        };
        for (String[] c : fileAndMessage) {
            AppConfig cfg = AppConfig.loadFromResource(c[0]);
            RuntimeException e = assertThrows(c[0], RuntimeException.class, cfg::getAsTeamCompositions);
            assertEquals(c[1], e.getMessage());
        }
    }

    @Test
    public void dropsNullsFromExtraCommasAndCountsIndexesWithoutThem() {
        // Extra commas in the arrays are dropped rather than kept as entries. Member indexes and
        // the contact count therefore skip them: 3 apexes plus 2 members give 5 contacts, and b is
        // member 1.
        AppConfig cfg = AppConfig.loadFromResource("extra-commas.json");
        TeamComposition t = cfg.getTeamComposition("T");
        assertEquals(new TeamCompositionSpecifier(0, 1, 0, 5), t.getSpecifier());
        assertEquals(1, t.getMemberIndex("b"));
        assertEquals(5, t.getContactsList().size());
    }

    @Test
    public void actsAsContactsPlacementRegistry() {
        // A member index counts members only, so c, the third member, is 2 rather than its contact
        // index 5.
        assertEquals(2, appConfig.getMemberIndex("T1", "c"));
        assertEquals("c", appConfig.getMemberName(t1Spec, 2));
        assertEquals(t2Spec, appConfig.getTeamCompositionSpecifier("T2"));
        assertEquals("T2", appConfig.getTeamCompositionName(t2Spec));
        assertThrows(NoSuchElementException.class, () -> appConfig.getMemberIndex("T1", "e"));
    }

    @Test
    public void encodesParsesAndRemapsKindCodes() {
        // The digits from the top are apexes 0, 1, 0, count 5, then slots 1, 3, 0.
        assertEquals(0x0105130, new KindCode(new TeamCompositionSpecifier(0, 1, 0, 5), 1, 3, 0).toInt());

        // Slots 1, 3 and 4 are member indexes 0, 2 and 3, which asString turns into a, c and d.
        KindCode kc = new KindCode(t2Spec, 1, 3, 4);
        assertEquals("T2-a-c-d", kc.asString(appConfig));
        assertEquals(kc.toInt(), KindCode.parse("T2-a-c-d", appConfig).toInt());
        assertEquals("T1", new KindCode(t1Spec, 0, 0, 0).asString(appConfig));
        // T1 with all slots empty packs apexes 0, 0, 0 and count 7 over three zero slots.
        assertEquals(0x0007000, KindCode.parse("T1", appConfig).toInt());

        assertTrue(appConfig.isEnableKindCodeRemap());
        // 0x0007120 is T1 with members a and b, which the config maps to 256; a code with no entry
        // gives null.
        assertEquals(Integer.valueOf(256), appConfig.remapKindCode(0x0007120));
        assertNull(appConfig.remapKindCode(kc.toInt()));
    }

    @Test
    public void blockConfigOverwriteReplacesRadiusAndMarginForLaterConfigs() {
        // Static fields shared by every Config are set to other values first, so that the check
        // shows applyBlockConfigOverwrite replacing them.
        BlockConfig.BLOCK_CONTACT_RADIUS = 4;
        BlockConfig.BLOCK_TRIANGLE_SIDE_MARGIN = 2.0;
        appConfig.applyBlockConfigOverwrite();
        assertEquals(1.5, BlockConfig.BLOCK_TRIANGLE_SIDE_MARGIN, 0);

        Config config = new Config();
        config.init(1, BlockConfig.BLOCK_TRIANGLE_SIDE_MARGIN, appConfig.getTeamComposition("T1"));
        // Only sc is set and the other fields stay 0, so transform maps each point to itself and
        // touches are read in pixels of the composition.
        AffineTransformation identity = new AffineTransformation();
        identity.sc = 1;
        // apex0 is at (4, 4): 3.5 px away lies outside the new radius 3, inside the old 4.
        assertEquals(-1, config.compute_bit(7.5, 4, identity, new double[1]));
        // 2.5 px from apex0 lies within radius 3 and gives contact 0.
        assertEquals(0, config.compute_bit(6.5, 4, identity, new double[1]));
        // apex0 to apex1 is 20 px.
        assertEquals(18.5 * 18.5, config.dist2_0_1_min, 1e-9);
    }
}
