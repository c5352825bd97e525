// Stand-in for the Paper server API: boss bar styles.
package org.bukkit.boss;

public enum BarStyle { SOLID }
