package app.vpn.support;

public final class NamedCounter {
    /**
     * count starts at 0 and is changed directly; it has no accessor or bounds.
     */
    public int count;
    public final String name;

    public NamedCounter(String str) { this.name = str; }
}
