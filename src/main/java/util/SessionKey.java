package util;

import java.util.UUID;

public class SessionKey {
    // 32 random hex characters: an AES-256 key for the licence exchange.
    public static String create() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
