// Stand-in for the Paper server API: the sounds the plug-in plays (a sound is only recorded).
package org.bukkit;

public enum Sound {
    ENTITY_GHAST_SCREAM, ENTITY_PLAYER_ATTACK_SWEEP
}
