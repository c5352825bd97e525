// Stand-in for the Paper server API: a named command with aliases.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private final List<String> aliases;

    protected Command(String name) { this(name, List.of()); }

    protected Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = new ArrayList<>(aliases);
    }

    public String getName() { return name; }

    public List<String> getAliases() { return aliases; }

    @Override
    public String toString() { return getClass().getSimpleName() + "(" + name + ")"; }
}
