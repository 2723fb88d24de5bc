/*
 * Client-side store that keys each entity's synced modifier string, a comma-separated list of tag
 * tokens, by entity id. It also holds a queue of visual event payloads, which pushVisual adds to
 * and pollVisual drains in arrival order. The concurrent map and queue allow calls from different
 * threads.
 */
package com.dorlefen;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ClientModifierCache {

    private static final Map<Integer, String> CACHE = new ConcurrentHashMap<>();
    private static final Queue<ModifierVisualPayload> VISUAL_EVENTS = new ConcurrentLinkedQueue<>();

    public static void put(int entityId, String flags) {
        // Null or empty flags delete the entry, so get returns either null or a non-empty string.
        if (flags == null || flags.isEmpty()) CACHE.remove(entityId);
        else CACHE.put(entityId, flags);
    }

    public static String get(int entityId) {
        return CACHE.get(entityId);
    }

    /**
     * Matches whole trimmed tokens only, so "Armored" is not found inside "ArmoredCracked".
     */
    public static boolean has(int entityId, String flag) {
        String flags = CACHE.get(entityId);
        if (flags == null || flags.isEmpty()) return false;
        for (String f : flags.split(","))
            if (f.trim().equals(flag)) return true;
        return false;
    }

    // Reads the integer after "key=" in the first matching tag; 0 if absent or malformed.
    public static int intValue(int entityId, String tagPrefix) {
        String flags = CACHE.get(entityId);
        if (flags == null || flags.isEmpty()) return 0;
        String prefix = tagPrefix + "=";
        for (String f : flags.split(",")) {
            String tag = f.trim();
            if (tag.startsWith(prefix)) {
                try {
                    return Integer.parseInt(tag.substring(prefix.length()));
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        return 0;
    }

    public static void remove(int entityId) {
        CACHE.remove(entityId);
    }

    public static void clear() {
        CACHE.clear();
        VISUAL_EVENTS.clear();
    }

    public static void pushVisual(ModifierVisualPayload payload) {
        VISUAL_EVENTS.add(payload);
    }

    public static ModifierVisualPayload pollVisual() {
        // Returns null when the queue is empty.
        return VISUAL_EVENTS.poll();
    }
}
