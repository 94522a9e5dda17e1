package app.vpn.support;

/** What an Outcome carries besides its code and value. */
public final class Metadata {
}
