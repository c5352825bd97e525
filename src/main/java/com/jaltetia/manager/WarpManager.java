/*
 * Turns a cuboid region into a warp: its bottom layer becomes end gateway blocks, and a player
 * moving onto one is teleported to the warp's destination. Warps are held in warps under
 * lower-cased names, and gatewayIndex maps each gateway block ("world:x:y:z") to the warp that
 * owns it; createWarp, deleteWarp and load keep both maps in step, and onMove reads both. save
 * writes every change to warps.yml, and the constructor rebuilds both maps from that file through
 * load, placing the gateway blocks again. A per-player cooldown stops a second teleport within
 * three seconds.
 */
package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class WarpManager implements Listener {

    /**
     * One gateway block's coordinates, kept as whole numbers so they key the index exactly.
     */
    private record BlockPos(int x, int y, int z) {}

    /**
     * A warp's region world and bounds, the gateway blocks placed in it, and its destination split
     * into world name, coordinates and facing, so it can be saved without a live World.
     */
    private record WarpData(
        String regionWorld,
        int minX,
        int minY,
        int minZ,
        int maxX,
        int maxY,
        int maxZ,
        List<BlockPos> gateways,
        String destinationWorld,
        double destX,
        double destY,
        double destZ,
        float destYaw,
        float destPitch
    ) {
    }

    /**
     * Counted from a teleport; until it runs out, onMove ignores gateways for that player.
     */
    private static final long TELEPORT_COOLDOWN_MS = 3000L;

    private final JavaPlugin plugin;
    private final File dataFile;
    private final FileConfiguration dataConfig;
    /**
     * Kept in creation order, so that on load a newer warp's region takes over the blocks that it
     * shares with an older one, as it did when it was created.
     */
    private final Map<String, WarpData> warps = new LinkedHashMap<>();
    /**
     * When two warps' regions share a block, the entry names the warp created or loaded later, and
     * only that warp teleports from the block or removes it.
     */
    private final Map<String, String> gatewayIndex = new HashMap<>(); // worldName:x:y:z -> warpName
    /**
     * Each value is the time the cooldown ends, in System.currentTimeMillis terms, not the time of
     * the teleport.
     */
    private final Map<UUID, Long> teleportCooldown = new HashMap<>();

    public WarpManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "warps.yml");
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create warps.yml");
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        load();
    }

    public Set<String> getWarpNames() {
        // A copy, so callers can't change the warp map through it; names come back lower-cased.
        return new HashSet<>(warps.keySet());
    }

    public boolean hasWarp(String name) {
        return warps.containsKey(name.toLowerCase());
    }

    /**
     * Returns false without touching the world when any location or world is missing or the name
     * contains a dot.
     */
    public boolean createWarp(String name, Location pos1, Location pos2, Location destination) {
        if (pos1 == null || pos2 == null || destination == null || pos1.getWorld() == null || pos2.getWorld() == null
                || destination.getWorld() == null || name.contains(".")) {
            // A dot would split the name into nested sections of warps.yml, and the warp would
            // not load back.
            return false;
        }

        String key = name.toLowerCase();
        // Any warp already under this name is removed first, clearing its gateways, so re-creating
        // a warp replaces it rather than leaving its old blocks behind.
        deleteWarp(key);

        if (!pos1.getWorld().getUID().equals(pos2.getWorld().getUID())) {
            return false;
        }

        // Normalising the corners lets them be given in any order. Example: pos1 (5, 70, 2) and
        // pos2 (3, 64, 4) give min (3, 64, 2) and max (5, 70, 4).
        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
        int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
        int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());

        World regionWorld = pos1.getWorld();
        // Only the lowest layer gets gateways: for the example above, x 3..5 by z 2..4 at y 64,
        // nine blocks.
        int gatewayY = minY;
        List<BlockPos> gateways = new ArrayList<>();

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Block block = regionWorld.getBlockAt(x, gatewayY, z);
                block.setType(Material.END_GATEWAY, false);
                gateways.add(new BlockPos(x, gatewayY, z));
            }
        }

        WarpData data = new WarpData(
            regionWorld.getName(),
            minX,
            minY,
            minZ,
            maxX,
            maxY,
            maxZ,
            gateways,
            destination.getWorld().getName(),
            destination.getX(),
            destination.getY(),
            destination.getZ(),
            destination.getYaw(),
            destination.getPitch()
        );
        warps.put(key, data);
        // A block shared with an older warp gets this warp as its owner, which is how the newer
        // region takes it over.
        for (BlockPos gateway : gateways) {
            gatewayIndex.put(gatewayKey(regionWorld.getName(), gateway.x, gateway.y, gateway.z), key);
        }

        save();
        return true;
    }

    /**
     * Only the destination changes; the region, gateway list and gatewayIndex stay as they are, so
     * no blocks are touched. Returns false for an unknown warp or a location with no world.
     */
    public boolean moveDestination(String name, Location newDest) {
        String key = name.toLowerCase();
        WarpData old = warps.get(key);
        if (old == null || newDest == null || newDest.getWorld() == null) {
            return false;
        }

        WarpData updated = new WarpData(
            old.regionWorld,
            old.minX,
            old.minY,
            old.minZ,
            old.maxX,
            old.maxY,
            old.maxZ,
            old.gateways,
            newDest.getWorld().getName(),
            newDest.getX(),
            newDest.getY(),
            newDest.getZ(),
            newDest.getYaw(),
            newDest.getPitch()
        );
        warps.put(key, updated);
        save();
        return true;
    }

    public String getWarpInfo(String name) {
        WarpData data = warps.get(name.toLowerCase());
        if (data == null) {
            return "Unknown";
        }

        // Example: a destination at (12.5, 64, -3) in world "world" gives "12.5, 64.0, -3.0
        // (world)".
        return String.format("%.1f, %.1f, %.1f (%s)", data.destX, data.destY, data.destZ, data.destinationWorld);
    }

    public int getGatewayCount(String name) {
        WarpData data = warps.get(name.toLowerCase());
        // Counts every gateway recorded for the warp, including any a newer warp has since taken
        // over.
        return data == null ? 0 : data.gateways.size();
    }

    /**
     * Returns false for an unknown name. Owned gateway blocks are set back to air and their index
     * entries removed; if the world is not loaded, the entries are still removed but the blocks
     * stay.
     */
    public boolean deleteWarp(String name) {
        String key = name.toLowerCase();
        WarpData removed = warps.remove(key);
        if (removed == null) {
            return false;
        }

        World world = Bukkit.getWorld(removed.regionWorld);
        for (BlockPos gateway : removed.gateways) {
            String indexKey = gatewayKey(removed.regionWorld, gateway.x, gateway.y, gateway.z);
            // A block that a newer warp's region has taken over stays that warp's gateway.
            if (!key.equals(gatewayIndex.get(indexKey))) {
                continue;
            }
            if (world != null) {
                Block block = world.getBlockAt(gateway.x, gateway.y, gateway.z);
                // A block changed to something else since the warp was made is left as it is.
                if (block.getType() == Material.END_GATEWAY) {
                    block.setType(Material.AIR, false);
                }
            }
            gatewayIndex.remove(indexKey);
        }

        save();
        return true;
    }

    /**
     * ignoreCancelled skips moves another listener has already cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location to = event.getTo();
        if (to == null || to.getWorld() == null) {
            return;
        }

        // The block at the position being moved to; this cheap type check runs before the cooldown
        // and map lookups, so most moves stop here.
        Block block = to.getBlock();
        if (block.getType() != Material.END_GATEWAY) {
            return;
        }

        long now = System.currentTimeMillis();
        Long until = teleportCooldown.get(player.getUniqueId());
        // While the cooldown runs the move goes on normally, so a player who arrives standing on a
        // gateway is not sent on again at once.
        if (until != null && now < until) {
            return;
        }

        String warpName = gatewayIndex.get(gatewayKey(to.getWorld().getName(), block.getX(), block.getY(), block.getZ()));
        if (warpName == null) {
            return;
        }

        WarpData data = warps.get(warpName);
        if (data == null) {
            return;
        }

        World destWorld = Bukkit.getWorld(data.destinationWorld);
        if (destWorld == null) {
            player.sendMessage("Destination world for warp " + warpName + " is missing.");
            return;
        }

        Location dest = new Location(destWorld, data.destX, data.destY, data.destZ, data.destYaw, data.destPitch);
        // Example: a teleport at now = 1000 blocks further teleports for that player until 4000.
        teleportCooldown.put(player.getUniqueId(), now + TELEPORT_COOLDOWN_MS);
        player.teleport(dest);
        player.sendMessage("Teleported by warp " + warpName + ".");
    }

    public void save() {
        // The whole section is cleared and rewritten from the map, so deleted warps vanish from
        // the file and its order follows the map's creation order.
        dataConfig.set("warps", null);
        for (Map.Entry<String, WarpData> entry : warps.entrySet()) {
            String base = "warps." + entry.getKey();
            WarpData data = entry.getValue();
            dataConfig.set(base + ".region.world", data.regionWorld);
            dataConfig.set(base + ".region.minX", data.minX);
            dataConfig.set(base + ".region.minY", data.minY);
            dataConfig.set(base + ".region.minZ", data.minZ);
            dataConfig.set(base + ".region.maxX", data.maxX);
            dataConfig.set(base + ".region.maxY", data.maxY);
            dataConfig.set(base + ".region.maxZ", data.maxZ);
            // Each gateway becomes one "x,y,z" string, for example "3,64,2", which load splits on
            // commas.
            List<String> gateways = new ArrayList<>();
            for (BlockPos gateway : data.gateways) {
                gateways.add(gateway.x + "," + gateway.y + "," + gateway.z);
            }
            dataConfig.set(base + ".gateways", gateways);
            dataConfig.set(base + ".destination.world", data.destinationWorld);
            dataConfig.set(base + ".destination.x", data.destX);
            dataConfig.set(base + ".destination.y", data.destY);
            dataConfig.set(base + ".destination.z", data.destZ);
            // Widened to double because load reads yaw and pitch back with getDouble and casts to
            // float.
            dataConfig.set(base + ".destination.yaw", (double) data.destYaw);
            dataConfig.set(base + ".destination.pitch", (double) data.destPitch);
        }

        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save warps.yml");
        }
    }

    /**
     * Rebuilds both maps from dataConfig, skipping sections with no region or destination world.
     * Gateways come from the "gateways" list, else from a single "gateway" position, else from the
     * bottom layer of the stored region, in that order.
     */
    private void load() {
        warps.clear();
        gatewayIndex.clear();

        ConfigurationSection section = dataConfig.getConfigurationSection("warps");
        if (section == null) {
            return;
        }

        for (String key : section.getKeys(false)) {
            String base = "warps." + key;
            String regionWorld = dataConfig.getString(base + ".region.world");
            String destinationWorld = dataConfig.getString(base + ".destination.world");
            if (regionWorld == null || destinationWorld == null) {
                continue;
            }

            List<BlockPos> gateways = new ArrayList<>();
            List<String> gatewayRows = dataConfig.getStringList(base + ".gateways");
            if (!gatewayRows.isEmpty()) {
                for (String row : gatewayRows) {
                    // Rows that do not split into exactly three parts, or that hold a non-integer,
                    // are dropped; spaces around numbers are trimmed, so "3, 64, 2" still parses.
                    String[] parts = row.split(",");
                    if (parts.length != 3) {
                        continue;
                    }
                    try {
                        int gx = Integer.parseInt(parts[0].trim());
                        int gy = Integer.parseInt(parts[1].trim());
                        int gz = Integer.parseInt(parts[2].trim());
                        gateways.add(new BlockPos(gx, gy, gz));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            // Fall back to a single stored gateway position.
            if (gateways.isEmpty() && dataConfig.contains(base + ".gateway.x")) {
                gateways.add(new BlockPos(
                    dataConfig.getInt(base + ".gateway.x"),
                    dataConfig.getInt(base + ".gateway.y"),
                    dataConfig.getInt(base + ".gateway.z")
                ));
            }

            // Regenerates the bottom layer the way createWarp does, with minY as the gateway
            // height.
            if (gateways.isEmpty()) {
                int minX = dataConfig.getInt(base + ".region.minX");
                int minY = dataConfig.getInt(base + ".region.minY");
                int minZ = dataConfig.getInt(base + ".region.minZ");
                int maxX = dataConfig.getInt(base + ".region.maxX");
                int maxZ = dataConfig.getInt(base + ".region.maxZ");
                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        gateways.add(new BlockPos(x, minY, z));
                    }
                }
            }

            WarpData data = new WarpData(
                regionWorld,
                dataConfig.getInt(base + ".region.minX"),
                dataConfig.getInt(base + ".region.minY"),
                dataConfig.getInt(base + ".region.minZ"),
                dataConfig.getInt(base + ".region.maxX"),
                dataConfig.getInt(base + ".region.maxY"),
                dataConfig.getInt(base + ".region.maxZ"),
                gateways,
                destinationWorld,
                dataConfig.getDouble(base + ".destination.x"),
                dataConfig.getDouble(base + ".destination.y"),
                dataConfig.getDouble(base + ".destination.z"),
                (float) dataConfig.getDouble(base + ".destination.yaw"),
                (float) dataConfig.getDouble(base + ".destination.pitch")
            );

            // Lower-casing here lets names stored in any case match the case-insensitive lookups;
            // sections are read in file order, so a later warp takes over the index entries of
            // shared blocks, as at creation.
            warps.put(key.toLowerCase(), data);
            for (BlockPos gateway : gateways) {
                gatewayIndex.put(gatewayKey(data.regionWorld, gateway.x, gateway.y, gateway.z), key.toLowerCase());
            }

            // Blocks are placed only if the region's world is loaded now; otherwise the warp and
            // its index entries still exist, but no blocks are set.
            World world = Bukkit.getWorld(data.regionWorld);
            if (world != null) {
                for (BlockPos gateway : gateways) {
                    world.getBlockAt(gateway.x, gateway.y, gateway.z).setType(Material.END_GATEWAY, false);
                }
            }
        }
    }

    /**
     * Example: world "world" and block (3, 64, 2) give "world:3:64:2"; the index writes and onMove
     * build keys through this same method, so they match.
     */
    private String gatewayKey(String world, int x, int y, int z) {
        return world + ":" + x + ":" + y + ":" + z;
    }
}
