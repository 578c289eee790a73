package jp.co.dratera.digishot.kift;

/**
 * A block kind: the composition's specifier and three member slots, each holding member index + 1,
 * 0 meaning empty.
 */
class KindCode {

    /**
     * Resolves composition and member names (AppConfig is the implementation).
     */
    interface ContactsPlacementRegistry {
        int getMemberIndex(String compositionName, String memberName);

        String getMemberName(TeamCompositionSpecifier compSpec, int memberIdx);

        String getTeamCompositionName(TeamCompositionSpecifier compSpec);

        TeamCompositionSpecifier getTeamCompositionSpecifier(String tcName);
    }

    private final TeamCompositionSpecifier spec;
    private final int[] members;

    KindCode(TeamCompositionSpecifier spec, int m0, int m1, int m2) {
        this.spec = spec;
        this.members = new int[]{m0, m1, m2};
    }

    /**
     * One hex digit each, from the top: apex0, apex1, apex2, fullContactsCount, m0, m1, m2.
     * For example, apexes 0, 1, 0, five contacts and members 0 and 2 give 0x0105130.
     */
    int toInt() {
        int r = 0;
        for (int d : new int[]{spec.getApex0(), spec.getApex1(), spec.getApex2(), spec.getFullContactsCount(),
                members[0], members[1], members[2]}) {
            r = (r << 4) | d;
        }
        return r;
    }

    /**
     * The composition's name, then each filled slot's member name, joined with "-" (e.g. T1-a-c).
     */
    String asString(ContactsPlacementRegistry reg) {
        StringBuilder sb = new StringBuilder(reg.getTeamCompositionName(spec));
        for (int m : members) {
            if (m != 0) {
                sb.append('-').append(reg.getMemberName(spec, m - 1));
            }
        }
        return sb.toString();
    }

    /**
     * The reverse of asString.
     */
    static KindCode parse(String text, ContactsPlacementRegistry reg) {
        String[] names = text.split("-");
        int[] m = new int[3];
        for (int i = 1; i < names.length; i++) {
            m[i - 1] = reg.getMemberIndex(names[0], names[i]) + 1;
        }
        return new KindCode(reg.getTeamCompositionSpecifier(names[0]), m[0], m[1], m[2]);
    }
}
