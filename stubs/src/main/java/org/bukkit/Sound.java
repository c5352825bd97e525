// Stand-in for the Paper server API: the sounds the plug-in plays (a sound is only recorded).
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_CREEPER_PRIMED, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_GHAST_SCREAM, ENTITY_PLAYER_ATTACK_SWEEP
}
