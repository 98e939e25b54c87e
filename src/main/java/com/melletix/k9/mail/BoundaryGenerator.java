/*
 * Supplies multipart boundaries from one shared SecureRandom, reached through the getInstance
 * singleton.
 */
package com.melletix.k9.mail;

import java.security.SecureRandom;
import java.util.Locale;

/** Random MIME multipart boundaries. */
public class BoundaryGenerator {
    private static final BoundaryGenerator INSTANCE = new BoundaryGenerator();
    private final SecureRandom random = new SecureRandom();

    public static BoundaryGenerator getInstance() {
        return INSTANCE;
    }

    public String generateBoundary() {
        StringBuilder builder = new StringBuilder("----");
        // Adds thirty random base-36 digits after the four dashes, 34 characters in all. They are
        // upper-cased under Locale.US so the device locale cannot change the letters.
        for (int i = 0; i < 30; i++) {
            builder.append(Integer.toString(random.nextInt(36), 36).toUpperCase(Locale.US));
        }
        return builder.toString();
    }
}
