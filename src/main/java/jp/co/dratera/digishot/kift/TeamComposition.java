package jp.co.dratera.digishot.kift;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

/**
 * One composition: three apexes and its member contacts. Contacts are indexed apex0, apex1, apex2,
 * then the members; a member index counts the members only.
 */
class TeamComposition {
    private final String name;
    private final TeamCompositionSpecifier specifier;
    private final List<Point2D> contactsList = new ArrayList<>();
    private final List<Point2D> memberContacts;

    /**
     * null when any member combination is valid.
     */
    private final List<String> validMembers;

    TeamComposition(String name, Point2D apex0, Point2D apex1, Point2D apex2, List<Point2D> memberContacts,
                    List<String> validMembers, int fullContactsCount) {
        this.name = name;
        this.specifier = new TeamCompositionSpecifier(apex0.get_tag(), apex1.get_tag(), apex2.get_tag(), fullContactsCount);
        this.memberContacts = memberContacts;
        this.validMembers = validMembers;

        List<Point2D> all = new ArrayList<>(List.of(apex0, apex1, apex2));
        all.addAll(memberContacts);
        for (Point2D p : all) {
            contactsList.add(new Point2D(p, contactsList.size()));
        }
    }

    String getName() {
        return name;
    }

    int getFullContactsCount() {
        return specifier.getFullContactsCount();
    }

    TeamCompositionSpecifier getSpecifier() {
        return specifier;
    }

    /**
     * Each point's tag is its position in this list.
     */
    List<Point2D> getContactsList() {
        return contactsList;
    }

    int getMemberIndex(String memberName) {
        for (int i = 0; i < memberContacts.size(); i++) {
            if (memberContacts.get(i).getName().equals(memberName)) {
                return i;
            }
        }
        throw new NoSuchElementException("No such member. name='" + memberName + "', teamComposition='" + name + "'");
    }

    String getMemberName(int memberIdx) {
        return memberContacts.get(memberIdx).getName();
    }

    /**
     * The observed points at member contacts (key 3 and above), tagged with their member index,
     * in ascending member index.
     */
    List<Point2D> extractSortedMembersWithMemberIndex(TouchPattern pattern) {
        List<Point2D> r = new ArrayList<>();
        for (Map.Entry<Integer, Point2D> e : pattern.tailMap(3).entrySet()) {
            r.add(new Point2D(e.getValue(), e.getKey() - 3));
        }
        return r;
    }

    /**
     * The members' names, in order and joined with "-", must equal one entry of validMembers
     * (no members gives "").
     */
    boolean isValidMembers(List<Point2D> members) {
        if (validMembers == null) {
            return true;
        }
        String joined = members.stream().map(p -> getMemberName(p.get_tag())).collect(Collectors.joining("-"));
        return validMembers.contains(joined);
    }
}
