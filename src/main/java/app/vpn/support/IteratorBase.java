package app.vpn.support;

import java.util.Iterator;

/** Base of the read-only iterators: remove() is not supported (Iterator's default throws). */
@SuppressWarnings("rawtypes")
public abstract class IteratorBase implements Iterator {
    /** The int tags the kind of iterator; nothing reads it. */
    public IteratorBase(int kind) {
    }
}
