// Stand-in for the Paper server API: boss bar colours.
package org.bukkit.boss;

public enum BarColor { RED }
