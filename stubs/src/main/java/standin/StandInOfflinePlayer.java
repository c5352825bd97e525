// Stand-in for the Paper server: a player who is not online (known from an earlier join, or never seen).
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandInOfflinePlayer implements OfflinePlayer {
    final StandInServer server;
    final UUID id;
    final String name;

    StandInOfflinePlayer(StandInServer server, UUID id, String name) {
        this.server = server;
        this.id = id;
        this.name = name;
    }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public boolean isOnline() { return server.online.containsKey(id); }
    public boolean hasPlayedBefore() { return server.known.containsKey(id); }
    public Player getPlayer() { return server.online.get(id); }

    public boolean equals(Object o) { return o instanceof OfflinePlayer p && p.getUniqueId().equals(id); }
    public int hashCode() { return id.hashCode(); }
    public String toString() { return "OfflinePlayer{" + name + "}"; }
}
