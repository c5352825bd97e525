// Stand-in for the Paper server API: a named command with aliases.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;

    /**
     * Aliases are dropped here; Bukkit's Command keeps them.
     */
    protected Command(String name, List<String> aliases) {
        this.name = name;
    }

    public String getName() { return name; }

    @Override
    public String toString() { return getClass().getSimpleName() + "(" + name + ")"; }
}
