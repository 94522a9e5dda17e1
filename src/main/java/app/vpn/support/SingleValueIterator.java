/*
 * Iterator over exactly one value, which may be null. hasNext is true until the first next, and
 * any later next throws NoSuchElementException.
 */
package app.vpn.support;

import java.util.NoSuchElementException;

public final class SingleValueIterator extends IteratorBase {
    public final Object value;
    public boolean consumed;

    public SingleValueIterator(Object obj) { 
        super(0);
        this.value = obj;
     }

    @Override
    public final boolean hasNext() {
        return !this.consumed;
    }

    @Override
    public final Object next() {
        if (this.consumed) { throw new NoSuchElementException(); }
        this.consumed = true;
        return this.value;
    }
}
