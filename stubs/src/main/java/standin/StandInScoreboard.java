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

    public Set<Objective> getObjectives() { return new LinkedHashSet<>(objectives.values()); }

    public Set<String> getEntries() {
        Set<String> out = new LinkedHashSet<>();
        for (Obj o : objectives.values()) out.addAll(o.scores.keySet());
        return out;
    }

    public void resetScores(String entry) {
        for (Obj o : objectives.values()) o.scores.remove(entry);
    }

    public void clearSlot(DisplaySlot slot) {
        for (Obj o : objectives.values()) if (o.slot == slot) o.slot = null;
    }

    public final class Obj implements Objective {
        final String name, criteria;
        String displayName;
        DisplaySlot slot;
        final Map<String, Integer> scores = new LinkedHashMap<>();

        Obj(String name, String criteria, String displayName) {
            this.name = name;
            this.criteria = criteria;
            this.displayName = displayName;
        }

        /** Entries by score, highest first (ties in the order set). */
        List<Map.Entry<String, Integer>> sorted() {
            List<Map.Entry<String, Integer>> l = new ArrayList<>(scores.entrySet());
            l.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            return l;
        }

        public String getName() { return name; }
        public String getCriteria() { return criteria; }
        public String getDisplayName() { return displayName; }
        public void setDisplayName(String d) { displayName = d; }
        public DisplaySlot getDisplaySlot() { return slot; }

        public void setDisplaySlot(DisplaySlot s) {
            for (Obj o : objectives.values()) if (o != this && o.slot == s && s != null) o.slot = null;
            slot = s;
        }

        public Score getScore(String entry) { return new Sc(this, entry); }
        public Scoreboard getScoreboard() { return StandInScoreboard.this; }
        public void unregister() { objectives.remove(name); }
    }

    static final class Sc implements Score {
        final Obj objective;
        final String entry;

        Sc(Obj objective, String entry) {
            this.objective = objective;
            this.entry = entry;
        }

        public String getEntry() { return entry; }
        public Objective getObjective() { return objective; }
        public int getScore() { return objective.scores.getOrDefault(entry, 0); }
        public void setScore(int score) { objective.scores.put(entry, score); }
        public boolean isScoreSet() { return objective.scores.containsKey(entry); }
        public void resetScore() { objective.scores.remove(entry); }
        public Scoreboard getScoreboard() { return objective.getScoreboard(); }
    }
}
