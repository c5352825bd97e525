// Stand-in for the Paper server API: a player's profile; update() completes at once (no skin service).
package org.bukkit.profile;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface PlayerProfile {
    UUID getUniqueId();
    String getName();
    CompletableFuture<PlayerProfile> update();
}
