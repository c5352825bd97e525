// Stand-in for the Paper server: a scoreboard with objectives, scores and entries; the sidebar can be read back.
package standin;

import java.util.*;

import org.bukkit.scoreboard.*;

public class StandInScoreboard implements Scoreboard {
    final Map<String, Obj> objectives = new LinkedHashMap<>();

    Obj sidebar() { return getObjective(DisplaySlot.SIDEBAR); }

    public Obj getObjective(String name) { return objectives.get(name); }

    public Obj getObjective(DisplaySlot slot) {
        for (Obj o : objectives.values()) if (o.slot == slot) return o;
        return null;
    }

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Obj o = new Obj(name, criteria, displayName);
        objectives.put(name, o);
        return o;
    }

    public Set<String> getEntries() {
        Set<String> out = new LinkedHashSet<>();
        for (Obj o : objectives.values()) out.addAll(o.scores.keySet());
        return out;
    }

    public void resetScores(String entry) {
        for (Obj o : objectives.values()) o.scores.remove(entry);
    }

    public final class Obj implements Objective {
        String displayName;
        DisplaySlot slot;
        final Map<String, Integer> scores = new LinkedHashMap<>();

        Obj(String name, String criteria, String displayName) {
            // The name and criteria are not kept; only the display name is stored.
            this.displayName = displayName;
        }

        /** Entries by score, highest first (ties in the order set). */
        List<Map.Entry<String, Integer>> sorted() {
            List<Map.Entry<String, Integer>> l = new ArrayList<>(scores.entrySet());
            l.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            return l;
        }

        public String getDisplayName() { return displayName; }

        public void setDisplaySlot(DisplaySlot s) {
            for (Obj o : objectives.values()) if (o != this && o.slot == s && s != null) o.slot = null;
            slot = s;
        }

        public Score getScore(String entry) { return new Sc(this, entry); }
    }

    static final class Sc implements Score {
        final Obj objective;
        final String entry;

        Sc(Obj objective, String entry) {
            this.objective = objective;
            this.entry = entry;
        }

        public void setScore(int score) { objective.scores.put(entry, score); }
    }
}
