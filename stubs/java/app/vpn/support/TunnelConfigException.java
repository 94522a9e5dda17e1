package app.vpn.support;

import com.wireguard.config.BadConfigException;
import com.wireguard.config.ParseException;
import com.wireguard.crypto.KeyFormatException;

/**
 * Thin stand-in: com.wireguard.config.BadConfigException for a peer, in the three forms the
 * service throws it (a bad public key, a bad allowed-IP entry, a missing public key).
 */
public final class TunnelConfigException extends BadConfigException {
    public TunnelConfigException(KeyFormatException cause) {
        super(Section.PEER, Location.PUBLIC_KEY, cause);
    }

    public TunnelConfigException(ParseException cause) {
        super(Section.PEER, Location.ALLOWED_IPS, cause);
    }

    /** The service's only int form, 0: the peer has no public key. */
    public TunnelConfigException(int missingPublicKey) {
        super(Section.PEER, Location.PUBLIC_KEY, Reason.MISSING_ATTRIBUTE, null);
    }
}
