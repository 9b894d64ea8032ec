/*
 * Keeps per-player settings in memory, keyed by UUID: a time factor and whether instant freeze is
 * on.
 */
package dev.talmevia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class TimeOptions {
    private static final Map<UUID, Integer> factors = new HashMap<>();
    private static final Set<UUID> instant = new HashSet<>();

    /**
     * Out-of-range values fall back to 4 instead of being clamped, so 9 becomes 4, not 8.
     */
    public static int validate(int value) {
        return value >= 2 && value <= 8 ? value : 4;
    }

    public static void set(UUID player, int factor, boolean instantFreeze) {
        factors.put(player, validate(factor));
        // Instant freeze is stored only as membership in the set.
        if (instantFreeze) instant.add(player);
        else instant.remove(player);
    }

    /**
     * Players who never called set get 4, matching the validate fallback.
     */
    public static int factor(UUID player) {
        return factors.getOrDefault(player, 4);
    }

    public static boolean instant(UUID player) {
        return instant.contains(player);
    }
}
