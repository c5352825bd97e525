// Stand-in for the Paper server: the console as a command sender; what it is sent is printed as [CONSOLE] text.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class StandInConsoleSender implements CommandSender {
    final StandInServer server;
    final List<String> messages = new ArrayList<>();

    StandInConsoleSender(StandInServer server) { this.server = server; }

    /** What the console was sent, colour codes removed. */
    public List<String> messages() { return messages; }

    public void sendMessage(String message) {
        if (message == null) return;
        for (String line : message.split("\n")) {
            messages.add(StandInServer.strip(line));
            server.print("[CONSOLE] " + StandInServer.strip(line));
        }
    }

    public String getName() { return "CONSOLE"; }
    public boolean isOp() { return true; }
}
