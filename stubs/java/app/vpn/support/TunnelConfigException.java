package app.vpn.support;

import com.wireguard.config.BadConfigException;
import com.wireguard.config.ParseException;
import com.wireguard.crypto.KeyFormatException;

/** Thin stand-in: a peer's com.wireguard.config.BadConfigException: bad key, bad allowed IP, or missing key. */
public final class TunnelConfigException extends BadConfigException {
    public TunnelConfigException(KeyFormatException cause) {
        super(Section.PEER, Location.PUBLIC_KEY, cause);
    }

    public TunnelConfigException(ParseException cause) {
        super(Section.PEER, Location.ALLOWED_IPS, cause);
    }

    /** The peer has no public key (the service passes 0). */
    public TunnelConfigException(int missingPublicKey) {
        super(Section.PEER, Location.PUBLIC_KEY, Reason.MISSING_ATTRIBUTE, null);
    }
}
