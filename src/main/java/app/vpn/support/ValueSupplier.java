/*
 * Supplies one untyped value on demand through get().
 */
package app.vpn.support;

public interface ValueSupplier {
    Object get();
}
