/*
 * Splits each range of a SubnetSet, in order, into CIDR blocks. From the range's start it takes
 * the widest block that the start's alignment allows, narrows it until it fits, records it and
 * moves past it. The result is walked through SubnetIterator.
 */
package app.vpn.support;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The ranges of a SubnetSet as the fewest CIDR subnets that cover them, in address order. */
public final class SubnetList implements Iterable<Subnet> {
    public final List<Subnet> subnets = new ArrayList<>();

    public SubnetList(SubnetSet set) {
        for (long[] range : set.ranges) {
            long start = range[0];
            while (start <= range[1]) {
                // The largest block that starts here (aligned to its size) and ends within the range.
                int prefix = start == 0 ? 0 : 32 - Long.numberOfTrailingZeros(start);
                while (start + Subnet.size(prefix) - 1 > range[1]) {
                    prefix++;
                }
                subnets.add(new Subnet(start, prefix));
                start += Subnet.size(prefix);
            }
        }
    }

    @Override
    public Iterator<Subnet> iterator() {
        return new SubnetIterator(this);
    }
}
