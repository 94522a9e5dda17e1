/*
 * Parses IPv4 CIDR text into a network start and prefix, and rejects any other text with
 * UnknownHostException. The range end and the canonical text are derived from those two numbers.
 */
package app.vpn.support;

import java.net.UnknownHostException;

/**
 * An IPv4 range in CIDR form ("10.0.0.0/8"). A bare address is a /32. Host bits after the prefix
 * are dropped, so "192.168.1.5/24" is the network 192.168.1.0/24.
 */
public final class Subnet {
    /** First address of the range, as an unsigned 32-bit number. */
    public final long start;
    public final int prefix;

    public Subnet(String cidr) throws UnknownHostException {
        String text = cidr.trim();
        int slash = text.indexOf('/');
        // A limit of -1 keeps trailing empty parts, so "1.2.3." splits into four parts and its
        // empty last part fails the octet check.
        String[] octets = (slash < 0 ? text : text.substring(0, slash)).split("\\.", -1);
        try {
            int bits = slash < 0 ? 32 : Integer.parseInt(text.substring(slash + 1));
            if (octets.length != 4 || bits < 0 || bits > 32) {
                throw new UnknownHostException(cidr);
            }
            long address = 0;
            for (String octet : octets) {
                // The digit check rejects signs and spaces that parseInt would otherwise accept or
                // fail on.
                if (!octet.matches("\\d{1,3}") || Integer.parseInt(octet) > 255) {
                    throw new UnknownHostException(cidr);
                }
                address = (address << 8) | Integer.parseInt(octet);
            }
            this.prefix = bits;
            // Clears the host bits. For /24 the size is 256, so the mask drops the last octet; /0
            // gives a start of 0, and /32 keeps every bit.
            this.start = address & ~(size(bits) - 1) & 0xFFFFFFFFL;
        } catch (NumberFormatException e) {
            throw new UnknownHostException(cidr);
        }
    }

    /**
     * No checks here: callers must pass a start that is aligned to the prefix.
     */
    Subnet(long start, int prefix) {
        this.start = start;
        this.prefix = prefix;
    }

    /** Number of addresses in a range with this prefix length. */
    static long size(int prefix) {
        return 1L << (32 - prefix);
    }

    /** Last address of the range. */
    public long end() {
        return start + size(prefix) - 1;
    }

    @Override
    public String toString() {
        return (start >>> 24) + "." + ((start >>> 16) & 255) + "." + ((start >>> 8) & 255) + "." + (start & 255) + "/" + prefix;
    }
}
