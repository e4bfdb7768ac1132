/*
 * Tracks per-player state by UUID: an in-progress loan request and at most one awaited chat
 * prompt. Entries leave only through clearRequestSession and popChatInput.
 */
package de.dalnovik.playercredit.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SessionManager {

    private final Map<UUID, RequestSession> requestSessions = new HashMap<>();
    private final Map<UUID, PendingChatInput> chatInputs = new HashMap<>();

    public RequestSession getOrCreateRequestSession(UUID uuid,
                                                     double defaultAmount,
                                                     double defaultInterest,
                                                     int defaultDurationDays) {
        // Defaults apply only on creation; an existing session comes back unchanged whatever
        // defaults are passed.
        return requestSessions.computeIfAbsent(uuid,
                k -> new RequestSession(defaultAmount, defaultInterest, defaultDurationDays));
    }

    public RequestSession getRequestSession(UUID uuid) {
        return requestSessions.get(uuid);
    }

    public void clearRequestSession(UUID uuid) {
        requestSessions.remove(uuid);
    }

    public void awaitChatInput(UUID uuid, PendingChatInput input) {
        // A new prompt replaces an earlier one without running its cancel.
        chatInputs.put(uuid, input);
    }

    public boolean hasPendingChatInput(UUID uuid) {
        return chatInputs.containsKey(uuid);
    }

    public PendingChatInput popChatInput(UUID uuid) {
        // Removing on read means each prompt is handled once; null when none waits.
        return chatInputs.remove(uuid);
    }
}
