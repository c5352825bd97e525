// Stand-in for the Paper server API: the kinds of entity the stand-in makes.
package org.bukkit.entity;

public enum EntityType { ITEM, PLAYER, ZOMBIE }
