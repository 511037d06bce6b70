package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The counters of one query, at one counter level (the provider kind that produced them).
 * Entries are matched by their key, which may change while they sit in the store.
 */
public class ItemStore implements Serializable {

    private final int counterLevel;
    private final List<NetStatsEntry> entries = new ArrayList<>();

    public ItemStore(int counterLevel) {
        this.counterLevel = counterLevel;
    }

    public int getCounterLevel() {
        return counterLevel;
    }

    /**
     * The live list: removing through its iterator removes from the store.
     */
    public List<NetStatsEntry> getEntries() {
        return entries;
    }

    public NetStatsEntry get(String key) {
        return findByKey(key);
    }

    public NetStatsEntry findByKey(String key) {
        for (NetStatsEntry entry : entries) {
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    public NetStatsEntry findByInterface(String interfaceName) {
        for (NetStatsEntry entry : entries) {
            if (interfaceName == null ? entry.getInterfaceName() == null : interfaceName.equals(entry.getInterfaceName())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Adds the entry unless one with the same key is stored; returns whether it was added.
     */
    public boolean add(NetStatsEntry entry) {
        if (findByKey(entry.getKey()) != null) {
            return false;
        }
        return entries.add(entry);
    }

    /**
     * Adds the entry, replacing a stored one with the same key.
     */
    public void put(NetStatsEntry entry) {
        NetStatsEntry existing = findByKey(entry.getKey());
        if (existing != null) {
            entries.remove(existing);
        }
        entries.add(entry);
    }

    /**
     * Adds the bytes of the entry to the stored one with the same key, or adds a copy of it.
     * Returns true when a stored entry was combined.
     */
    public boolean merge(NetStatsEntry entry) {
        NetStatsEntry existing = findByKey(entry.getKey());
        if (existing == null) {
            entries.add(new NetStatsEntry(entry));
            return false;
        }
        existing.addRxBytes(entry.getRx());
        existing.addTxBytes(entry.getTx());
        return true;
    }

    @Override
    public String toString() {
        return "ItemStore{level=" + counterLevel + ", entries=" + entries + "}";
    }
}
