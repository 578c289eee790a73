/*
 * Holds the application settings read by Gson from a JSON resource and turns its team composition
 * definitions into TeamComposition objects, which can be looked up by name or by
 * TeamCompositionSpecifier. The first lookup calls ensureComposed. That step drops null entries
 * from the parsed collections, indexes the contact points, resolves each definition's apex and
 * member-contact names, and rejects duplicates. The same object also serves as the
 * ContactsPlacementRegistry, builds a kind code remap table on demand, and can push block geometry
 * overrides into BlockConfig's static fields.
 */
package jp.co.dratera.digishot.kift;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import com.google.gson.Gson;

class AppConfig implements KindCode.ContactsPlacementRegistry {

    /**
     * Passing this set to removeAll deletes every null element from a collection, because
     * removeAll drops each element the set contains.
     */
    private static Set NULL_SINGLETON_SET = Collections.singleton(null);

    /**
     * One remap entry: a kind code in string form and the integer it maps to.
     */
    static class KindCodeMapSpecifier {
        private String fromString;
        private int toInt;

        public String getFromString() {
            return fromString;
        }

        public int getToInt() {
            return toInt;
        }
    }

    /**
     * Raw JSON form of one team composition, naming a member contacts set, three apexes and an
     * optional valid-member list; compose(TeamComposingDefinition) resolves these names.
     */
    static class TeamComposingDefinition {
        private String memberContacts;
        private int fullContactsCount;
        private String name;
        private String[] apexes;
        private String validMember;

        public String[] getApexes() {
            return apexes;
        }

        public int getFullContactsCount() {
            return fullContactsCount;
        }

        public String getMemberContacts() {
            return memberContacts;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Optional BlockConfig overrides; a null field leaves the current static value alone.
     */
    static class BlockConfigOverwrite {
        private Double blockContactRadius;
        private Double blockTriangleSideMargin;
    }

    private String copyrightNotice;

    private boolean allowAllMemberCombinations;

    /**
     * Candidate points for each triangle corner, searched by name; after preCompose, apex0List
     * must hold exactly one point.
     */
    private List<Point2D> apex0List;
    private List<Point2D> apex1List;
    private List<Point2D> apex2List;

    private Map<String, List<Point2D>> memberContactsSet;
    private List<TeamComposingDefinition> teamCompositions;
    private Map<String, List<String>> validMemberCombinations;
    /**
     * Null until compose runs, which is how ensureComposed tells whether composing has happened.
     */
    private Map<String, TeamComposition> compositionNameMap;
    private Map<TeamCompositionSpecifier, TeamComposition> compositionSpecMap;
    private boolean enableKindCodeRemap;
    private List<KindCodeMapSpecifier> kindCodeRemap;
    private BlockConfigOverwrite blockConfigOverwrite;

    /* key - from */
    private Map<Integer, Integer> kindCodeRemapMap;

    /**
     * Throws a RuntimeException naming the definition when its member contacts set, any apex name
     * or its validMember list is not defined.
     */
    private TeamComposition compose(TeamComposingDefinition td) {
        String tcName = td.getName();

        String mcName = td.getMemberContacts();
        List<Point2D> memberContacts = memberContactsSet.get(mcName);
        if (memberContacts == null) {
            throw new RuntimeException("Wrong member contacts name. memberContacts=" + mcName + ", definitionName=" + tcName);
        }

        String[] apexes = td.getApexes();
        if (apexes.length != 3) {
            throw new RuntimeException("Wrong length of apexes. length=" + apexes.length + ", definitionName=" + tcName);
        }

        Point2D apex0;
        Point2D apex1;
        Point2D apex2;
        // Each apex name is searched only in its own corner's list, so a name defined for apex1
        // does not satisfy apexes[0]; the caught message is the missing name.
        try {
            apex0 = searchApex(apex0List, apexes[0]);
            apex1 = searchApex(apex1List, apexes[1]);
            apex2 = searchApex(apex2List, apexes[2]);
        } catch (NoSuchElementException e) {
            String msg = e.getMessage();
            throw new RuntimeException("Wrong apex name. No def found. name=" + msg + ", definitionName=" + tcName);
        }

        // Stays null when allowAllMemberCombinations is set or the definition names no validMember
        // list.
        List<String> validMembers = null;
        if (!allowAllMemberCombinations && td.validMember != null) {
            String vName = td.validMember;
            validMembers = validMemberCombinations.get(vName);
            if (validMembers == null) {
                throw new RuntimeException("Wrong validMember name. No def found. validMember=" + vName);
            }
        }

        return new TeamComposition(tcName,
                apex0, apex1, apex2, memberContacts, validMembers,
                td.getFullContactsCount());
    }

    /**
     * preCompose runs first so the definitions see only non-null, indexed points.
     */
    private void compose() {
        preCompose();

        compositionNameMap = new HashMap<>(teamCompositions.size());
        compositionSpecMap = new HashMap<>(teamCompositions.size());
        for (TeamComposingDefinition td : teamCompositions) {
            TeamComposition tc = compose(td);

            String name = tc.getName();
            // Rejecting a repeated name or a repeated specifier keeps both maps one-to-one, so a
            // lookup in either direction gives a single answer.
            if (compositionNameMap.containsKey(name)) {
                throw new RuntimeException("Duplicated team composition name. name='" + name + "'");
            }
            TeamCompositionSpecifier spec = tc.getSpecifier();
            if (compositionSpecMap.containsKey(spec)) {
                TeamComposition duplicatedTc = compositionSpecMap.get(spec);
                throw new RuntimeException("Duplicated apexes or fullContactsCount." +
                        "between '" + name + "' and '" + duplicatedTc.getName() + "'");
            }
            compositionNameMap.put(name, tc);
            compositionSpecMap.put(spec, tc);
        }
    }

    private void ensureComposed() {
        if (compositionNameMap == null)
            compose();
    }

    /**
     * An IOException while reading the resource is rethrown as UncheckedIOException.
     */
    static AppConfig loadFromResource(String resourceName) {
        AppConfig cfg;
        try (InputStream is = AppConfig.class.getResourceAsStream(resourceName);
             InputStreamReader r = new InputStreamReader(is)) {
            cfg = new Gson().fromJson(r, AppConfig.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The parsed notice must match this text exactly, or the whole config is rejected.
        if (!"Copyright (c) Example Corp. All rights reserved.".equals(cfg.copyrightNotice)) {
            throw new RuntimeException("Wrong config content.");
        }
        return cfg;
    }

    /**
     * Also checks apex0List only after its nulls are gone, so a null JSON entry does not count
     * toward its single required point.
     */
    private void preCompose() {
        apex0List = removeNullAndAddIndex(apex0List);
        apex1List = removeNullAndAddIndex(apex1List);
        apex2List = removeNullAndAddIndex(apex2List);

        teamCompositions.removeAll(NULL_SINGLETON_SET);

        for (String setName : memberContactsSet.keySet()) {
            List<Point2D> contactsList = memberContactsSet.get(setName);
            contactsList = removeNullAndAddIndex(contactsList);
            memberContactsSet.put(setName, contactsList);
        }

        for (List<String> validMembers : validMemberCombinations.values()) {
            validMembers.removeAll(NULL_SINGLETON_SET);
        }

        if (apex0List.size() != 1) {
            throw new RuntimeException("apex0 size must be 1");
        }
    }

    /**
     * Indexes count only non-null points: [A, null, B] gives A with index 0 and B with index 1.
     */
    private List<Point2D> removeNullAndAddIndex(List<Point2D> contactsList) {
        List<Point2D> r = new ArrayList<>();
        int idx = 0;
        for (Point2D p : contactsList) {
            if (p != null) {
                r.add(new Point2D(p, idx));
                idx++;
            }
        }
        return r;
    }

    /**
     * Returns the first point with this name and throws NoSuchElementException carrying the name
     * when none matches.
     */
    private Point2D searchApex(List<Point2D> src, String searchName) {
        for (Point2D p : src) {
            if (p.getName().equals(searchName)) {
                return p;
            }
        }
        throw new NoSuchElementException(searchName);
    }

    /**
     * Writes global static fields. Config.init reads BLOCK_CONTACT_RADIUS when it runs, so call
     * this before Configs are initialized if the new radius should apply to them.
     */
    public void applyBlockConfigOverwrite() {
        if (blockConfigOverwrite != null) {
            if (blockConfigOverwrite.blockContactRadius != null) {
                BlockConfig.BLOCK_CONTACT_RADIUS = blockConfigOverwrite.blockContactRadius;
            }
            if (blockConfigOverwrite.blockTriangleSideMargin != null) {
                BlockConfig.BLOCK_TRIANGLE_SIDE_MARGIN = blockConfigOverwrite.blockTriangleSideMargin;
            }
        }
    }

    Map<String, TeamComposition> getAsTeamCompositions() {
        ensureComposed();
        return compositionNameMap;
    }

    @Override
    public int getMemberIndex(String compositionName, String memberName) {
        TeamComposition tc = getTeamComposition(compositionName);
        return tc.getMemberIndex(memberName);
    }

    @Override
    public String getMemberName(TeamCompositionSpecifier compSpec, int memberIdx) {
        TeamComposition compBlock = getTeamComposition(compSpec);
        return compBlock.getMemberName(memberIdx);
    }

    /**
     * Both overloads compose on demand and throw NoSuchElementException for an unknown key instead
     * of returning null.
     */
    TeamComposition getTeamComposition(String name) {
        ensureComposed();
        TeamComposition r = compositionNameMap.get(name);
        if (r == null) {
            throw new NoSuchElementException("No such TeamComposition. name='" + name + "'");
        }
        return r;
    }

    TeamComposition getTeamComposition(TeamCompositionSpecifier spec) {
        ensureComposed();
        TeamComposition r = compositionSpecMap.get(spec);
        if (r == null) {
            throw new NoSuchElementException("No such TeamComposition. compSpec=" + spec);
        }
        return r;
    }

    @Override
    public String getTeamCompositionName(TeamCompositionSpecifier compSpec) {
        TeamComposition r = getTeamComposition(compSpec);
        return r.getName();
    }

    @Override
    public TeamCompositionSpecifier getTeamCompositionSpecifier(String tcName) {
        TeamComposition tc = getTeamComposition(tcName);
        return tc.getSpecifier();
    }

    public boolean isEnableKindCodeRemap() {
        return enableKindCodeRemap;
    }

    /**
     * Returns null when no entry maps the given code.
     */
    public Integer remapKindCode(int code) {
        // The table is built once, on the first call. Null entries are skipped, and a later entry
        // with the same source code replaces an earlier one.
        if (kindCodeRemapMap == null) {
            kindCodeRemapMap = new HashMap<>();
            for (KindCodeMapSpecifier spec : kindCodeRemap) {
                if (spec == null) {
                    continue;
                }
                // Passes this config as the registry and keys the table by the integer form of the
                // parsed code.
                KindCode from = KindCode.parse(spec.getFromString(), this);
                int fromInt = from.toInt();
                int toInt = spec.getToInt();
                kindCodeRemapMap.put(fromInt, toInt);
            }
        }
        return kindCodeRemapMap.get(code);
    }

}
