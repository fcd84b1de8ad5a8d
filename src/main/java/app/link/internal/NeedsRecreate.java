/*
 * LinkResult asking for the screen to be recreated, with a flag that records whether the page had
 * loaded. Equality, hashing and text form depend only on that flag.
 */
package app.link.internal;

public final class NeedsRecreate implements LinkResult {
    public final boolean pageLoaded;

    public NeedsRecreate(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NeedsRecreate)) {
            return false;
        }
        // Two instances with the same flag are equal, which matches hashCode.
        return this.pageLoaded == ((NeedsRecreate) obj).pageLoaded;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.pageLoaded);
    }

    @Override
    public String toString() {
        return "NeedsRecreate(pageLoaded=" + this.pageLoaded + ")";
    }
}
