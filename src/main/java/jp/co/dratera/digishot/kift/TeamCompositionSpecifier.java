/*
 * An immutable value that names a composition by its three apex tags and its full contact count;
 * KindCode packs these four into its top hex digits.
 */
package jp.co.dratera.digishot.kift;

import java.util.Objects;

/**
 * Identifies a team composition: the apex points' tags (their index in their apex list) and
 * fullContactsCount.
 */
class TeamCompositionSpecifier {
    private final int apex0;
    private final int apex1;
    private final int apex2;
    private final int fullContactsCount;

    TeamCompositionSpecifier(int apex0, int apex1, int apex2, int fullContactsCount) {
        this.apex0 = apex0;
        this.apex1 = apex1;
        this.apex2 = apex2;
        this.fullContactsCount = fullContactsCount;
    }

    int getApex0() {
        return apex0;
    }

    int getApex1() {
        return apex1;
    }

    int getApex2() {
        return apex2;
    }

    int getFullContactsCount() {
        return fullContactsCount;
    }

    /**
     * equals and hashCode both use all four fields. A specifier built anew with the same values
     * therefore equals one held by a composition, which lookups by specifier rely on.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TeamCompositionSpecifier)) {
            return false;
        }
        TeamCompositionSpecifier s = (TeamCompositionSpecifier) o;
        return apex0 == s.apex0 && apex1 == s.apex1 && apex2 == s.apex2 && fullContactsCount == s.fullContactsCount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(apex0, apex1, apex2, fullContactsCount);
    }

    /**
     * Used in messages, e.g. apex0=0, apex1=1, apex2=1, fullContactsCount=7.
     */
    @Override
    public String toString() {
        return "apex0=" + apex0 + ", apex1=" + apex1 + ", apex2=" + apex2 + ", fullContactsCount=" + fullContactsCount;
    }
}
