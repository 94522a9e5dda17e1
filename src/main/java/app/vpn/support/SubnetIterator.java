/*
 * Iterates a SubnetList by position: each next() reads list.subnets at the current index and then
 * advances it. hasNext() compares the index with the list's live size, so subnets added during a
 * walk are still reached.
 */
package app.vpn.support;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks the subnets of a SubnetList in order. */
public final class SubnetIterator implements Iterator<Subnet> {
    public final SubnetList list;
    public int index;

    public SubnetIterator(SubnetList list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return index < list.subnets.size();
    }

    @Override
    public Subnet next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.subnets.get(index++);
    }
}
