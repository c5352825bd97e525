// Stand-in for the Paper server API: boss bar flags.
package org.bukkit.boss;

public enum BarFlag {}
