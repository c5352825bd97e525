// Stand-in for the Paper server: a player profile; update() completes at once with the profile as given (no skin service).
package standin;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.profile.PlayerProfile;

public class StandInProfile implements PlayerProfile {
    final UUID id;
    final String name;

    StandInProfile(UUID id, String name) {
        if (id == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Name and ID cannot both be blank");
        this.id = id;
        this.name = name;
    }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public CompletableFuture<PlayerProfile> update() { return CompletableFuture.completedFuture(this); }
    public PlayerProfile clone() { return new StandInProfile(id, name); }

    public boolean equals(Object o) { return o instanceof StandInProfile p && java.util.Objects.equals(p.id, id) && java.util.Objects.equals(p.name, name); }
    public int hashCode() { return java.util.Objects.hash(id, name); }
    public String toString() { return "PlayerProfile{" + name + ", " + id + "}"; }
}
