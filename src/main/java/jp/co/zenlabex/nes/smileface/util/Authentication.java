package jp.co.zenlabex.nes.smileface.util;

import java.util.UUID;

/**
 * Holds the token that every game server call carries; one token is made per process run.
 */
public class Authentication {

    /**
     * Made lazily under the class lock, so concurrent first calls share one token.
     */
    private static Authentication instance;

    private final String token;

    private Authentication() {
        // Random for each instance, so a new process gets a new token.
        token = UUID.randomUUID().toString();
    }

    public static synchronized Authentication getInstance() {
        if (instance == null) {
            instance = new Authentication();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
