/*
 * Keeps an address set as a list of {first, last} pairs. add() and remove() each build a new list
 * from the old one and then swap the contents in. This keeps the pairs sorted, disjoint and
 * separated by at least one missing address.
 */
package app.vpn.support;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of IPv4 addresses kept as sorted, disjoint, non-adjacent ranges: adding a subnet joins it
 * to the ranges it touches, removing one cuts it out of every range it overlaps.
 */
public final class SubnetSet {
    /** Pairs {first, last} of each range, in address order. */
    public final List<long[]> ranges = new ArrayList<>();

    public void add(Subnet subnet) {
        long first = subnet.start, last = subnet.end();
        List<long[]> result = new ArrayList<>();
        for (long[] range : ranges) {
            // A range is kept as is only when a gap separates it from the subnet. One ending at
            // first - 1 or starting at last + 1 touches it and is merged, so {0,9} and {20,29}
            // plus 10..19 become {0,29}. Long arithmetic keeps last + 1 from overflowing at the
            // top address.
            if (range[1] + 1 < first || range[0] > last + 1) {
                result.add(range);
            } else {
                first = Math.min(first, range[0]);
                last = Math.max(last, range[1]);
            }
        }
        result.add(new long[]{first, last});
        // The merged range was appended last, so sorting restores address order.
        result.sort((a, b) -> Long.compare(a[0], b[0]));
        ranges.clear();
        ranges.addAll(result);
    }

    public void remove(Subnet subnet) {
        long first = subnet.start, last = subnet.end();
        List<long[]> result = new ArrayList<>();
        for (long[] range : ranges) {
            if (range[1] < first || range[0] > last) {
                result.add(range);
                continue;
            }
            // An overlapping range keeps only its parts outside the subnet: {0,29} minus 10..19
            // leaves {0,9} and {20,29}, and a range lying inside the subnet leaves nothing. The
            // pieces come out in order, so no sort is needed.
            if (range[0] < first) {
                result.add(new long[]{range[0], first - 1});
            }
            if (range[1] > last) {
                result.add(new long[]{last + 1, range[1]});
            }
        }
        ranges.clear();
        ranges.addAll(result);
    }
}
