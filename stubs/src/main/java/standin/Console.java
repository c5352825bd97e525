// Stand-in for the Paper server: the console, a thin parser that turns one line of input into one call on StandInServer.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.inventory.ClickType;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar paper-standin.jar <plugin.jar> [server folder]");
            System.exit(2);
        }
        File folder = new File(args.length > 1 ? args[1] : "standin-server");
        StandInServer server = StandInServer.start(folder);
        server.loadPlugin(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line.stripTrailing());
            try {
                if (!run(server, line)) break;
            } catch (Throwable e) {
                System.out.println("! " + e);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Runs one console line; false after "stop" (the server is then stopped). */
    public static boolean run(StandInServer s, String line) {
        String[] w = line.strip().split("\\s+");
        String verb = w[0].toLowerCase(Locale.ROOT);
        // A Paper console runs each line as a server command; here a line must start with one of
        // these verbs or with an online player's name.
        switch (verb) {
            case "join" -> s.join(need(w, 2)[1]);
            case "quit" -> s.quit(player(s, need(w, 2)[1]).getName());
            case "op" -> player(s, need(w, 2)[1]).setOp(true);
            case "tab" -> System.out.println(s.tab(player(s, need(w, 3)[1]), rest(line, 2)));
            case "give" -> {
                Material m = Material.matchMaterial(need(w, 3)[2]);
                if (m == null) throw new IllegalArgumentException("no material " + w[2]);
                s.give(player(s, w[1]), m, w.length > 3 ? Integer.parseInt(w[3]) : 1);
            }
            case "click" -> s.click(player(s, need(w, 3)[1]), Integer.parseInt(w[2]), clickType(w.length > 3 ? w[3] : "left"));
            case "drag" -> {
                int[] slots = new int[need(w, 3).length - 2];
                for (int i = 2; i < w.length; i++) slots[i - 2] = Integer.parseInt(w[i]);
                s.drag(player(s, w[1]), slots);
            }
            case "close" -> s.close(player(s, need(w, 2)[1]));
            case "move" -> s.move(player(s, need(w, 5)[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), w.length > 5 ? w[5] : null);
            case "hit" -> {
                Entity a = entity(s, need(w, 3)[1]), v = entity(s, w[2]);
                double dmg = w.length > 3 ? Double.parseDouble(w[3]) : a instanceof StandInLiving l ? attack(l) : 1;
                s.hit(a, v, dmg);
                if (v instanceof LivingEntity le)
                    System.out.println(StandInServer.strip(v.getName()) + " health " + StandInEntity.num(le.getHealth()) + (le.isDead() || !le.isValid() ? " (dead)" : ""));
            }
            case "target" -> {
                Entity mob = entity(s, need(w, 3)[1]);
                boolean did = s.target(mob, player(s, w[2]));
                System.out.println(StandInServer.strip(mob.getName()) + (did ? " targets " : " does not target ") + w[2]);
            }
            case "wait" -> s.waitSeconds(Double.parseDouble(need(w, 2)[1]));
            case "show" -> System.out.println(s.show(player(s, need(w, 2)[1])));
            case "entities" -> System.out.print(s.entities());
            case "console" -> s.console(rest(line, 1).strip());
            case "stop" -> {
                return false;
            }
            default -> {
                StandInPlayer p = player(s, w[0]);
                String text = rest(line, 1).strip();
                if (text.startsWith("/")) s.type(p, text);
                else if (w.length > 1 && w[1].equalsIgnoreCase("say")) s.type(p, rest(line, 2).strip());
                else throw new IllegalArgumentException("unknown action");
            }
        }
        return true;
    }

    private static double attack(StandInLiving l) {
        for (var e : l.attributes.entrySet()) if (e.getKey().name().endsWith("ATTACK_DAMAGE")) return e.getValue().getValue();
        return l.defaultAttribute("GENERIC_ATTACK_DAMAGE");
    }

    private static String[] need(String[] w, int n) {
        if (w.length < n) throw new IllegalArgumentException("too few words");
        return w;
    }

    /** The line after its first n words, spacing kept. */
    private static String rest(String line, int n) {
        String r = line;
        for (int i = 0; i < n; i++) {
            r = r.stripLeading();
            int sp = r.indexOf(' ');
            r = sp < 0 ? "" : r.substring(sp + 1);
        }
        return r.stripLeading();
    }

    private static StandInPlayer player(StandInServer s, String name) {
        StandInPlayer p = s.player(name);
        if (p == null) throw new IllegalArgumentException("no player online named " + name);
        return p;
    }

    private static Entity entity(StandInServer s, String token) {
        if (token.matches("\\d+")) {
            Entity e = s.entity(Integer.parseInt(token));
            if (e == null) throw new IllegalArgumentException("no entity with id " + token);
            return e;
        }
        return player(s, token);
    }

    private static ClickType clickType(String word) {
        return switch (word.toLowerCase(Locale.ROOT)) {
            case "left" -> ClickType.LEFT;
            case "right" -> ClickType.RIGHT;
            case "shift", "shift-left" -> ClickType.SHIFT_LEFT;
            case "shift-right" -> ClickType.SHIFT_RIGHT;
            case "double" -> ClickType.DOUBLE_CLICK;
            default -> throw new IllegalArgumentException("no click " + word);
        };
    }
}
