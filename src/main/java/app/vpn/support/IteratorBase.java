/*
 * Gives subclasses a common raw Iterator base; each subclass supplies hasNext and next.
 */
package app.vpn.support;

import java.util.Iterator;

/** Base of the read-only iterators (Iterator's default remove() throws). */
@SuppressWarnings("rawtypes")
public abstract class IteratorBase implements Iterator {
    public IteratorBase(int kind) {
    }
}
