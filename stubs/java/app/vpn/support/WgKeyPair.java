package app.vpn.support;

import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyPair;

/** Thin stand-in: a new com.wireguard.crypto.KeyPair, its two keys under the field names the service reads. */
public final class WgKeyPair extends KeyPair {
    public final Key privateKey = getPrivateKey();
    public final Key publicKey = getPublicKey();
}
