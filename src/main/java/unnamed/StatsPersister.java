/*
 * Saves one sync record to a file under the app's database folder using Java serialization, and
 * reads it back. save reduces the record to a StoredStats that keeps only keys for the network
 * (MCC, MNC) and subscriber (hashed IMSI). sync resolves those keys back to entities through a
 * StatsLookup. I/O failures in save and any exception in sync are caught; sync then returns null,
 * as it also does when no file exists.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StatsPersister {

    /**
     * Used only to get a Context for finding the database folder.
     */
    private final DataUsageEngine store;
    public StatsPersister(DataUsageEngine statsLookup) {
        store = statsLookup;
    }

    private void deleteStatsFile() {
        String file = getStatsFilePath();
        try {
            // getStatsFilePath returns null when there is no database folder. new File(null) then
            // throws NullPointerException, which is why it is caught here.
            new File (file).delete();
        } catch (NullPointerException e) {
            new StringBuilder()
                    .append("Caught an NPE while deleting the stored stats file. ex: ")
                    .append(e.getMessage())
                    .toString();
        }
    }

    public void save (SyncRecord stats) {

        // The old snapshot is removed first so the file only ever holds the newest record.
        deleteStatsFile();
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        String file = getStatsFilePath();
        StoredStats stored = toStoredStats(stats);

        try {
            // The snapshot folder exists at this point because getStatsFilePath just created it,
            // so FileOutputStream can create the file.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(stored);

        } catch (IOException ex) {
            new StringBuilder()
                    .append("Caught exception while persisting stats. ex: ")
                    .append(ex.getMessage())
                    .toString();

        } finally {

            try {
                if (oos != null) {
                    // The object stream is flushed and closed before the underlying file stream,
                    // so buffered data reaches the file first.
                    oos.flush();
                    oos.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                new StringBuilder()
                        .append("Failed to close oos/fos while persisting stats. ex: ")
                        .append(ex.getMessage())
                        .toString();

            }
        }
    }

    /**
     * Entities are reduced to their lookup keys; a missing network or subscriber is stored as null
     * keys.
     */
    private StoredStats toStoredStats(SyncRecord stats) {
        StoredStats stored = new StoredStats();
        stored.setParent(stats.getAppCounters());
        stored.setSource(stats.getInterfaceCounters());
        stored.setDeleted(stats.isDeleted());

        MobileNetwork network = stats.getAccount();
        stored.setMcc(network == null ? null : network.getMcc());
        stored.setMnc(network == null ? null : network.getMnc());

        MobileSubscriber subscriber = stats.getProfile();
        stored.setHashedImsi(subscriber != null ? subscriber.getHashedImsi() : null);

        stored.setTimestampMillis(stats.getTimestampMillis());
        stored.setErrorCode(stats.getErrorCode());
        return stored;
    }

    public SyncRecord sync(StatsLookup statsLookup) {

        SyncRecord stats = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        String file = getStatsFilePath();

        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // If the file holds another type, the cast throws ClassCastException. The catch of
            // Exception turns that, a missing file or an unreadable format into a null result.
            StoredStats stored = (StoredStats) ois.readObject();
            if (stored != null) {
                stats = fromStoredStats(stored, statsLookup);
            }

        } catch (Exception ex) {
            new StringBuilder()
                    .append("Caught exception while reading stats. ex:: ")
                    .append(ex.getMessage())
                    .toString();

        } finally {

            try {
                if (ois != null) {
                    ois.close();
                }

                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                new StringBuilder()
                        .append("Failed to close ois/fis while reading stats. ex: ")
                        .append(ex.getMessage())
                        .toString();

            }
        }

        return stats;
    }

    private String getStatsFilePath() {
        // Each call creates the snapshot folder if it is absent. An empty database folder path
        // yields null.
        String databasePath = DatabasePaths.getDatabaseDir(store.getContext());
        String file = null;
        if (StringUtils2.isNotEmpty(databasePath)) {
            new File (databasePath + "/snapshot/").mkdirs();
            file = databasePath + "/snapshot/stored_stats";
        }
        return file;
    }

    /**
     * Reverses toStoredStats: flags, timestamp, error code and counters are copied back. The
     * network and subscriber are looked up again from the stored keys rather than being
     * deserialized.
     */
    private SyncRecord fromStoredStats(StoredStats stored, StatsLookup lookup) {
        SyncRecord stats = new SyncRecord();

        stats.setDeleted(stored.isDeleted());
        MobileNetwork mobileNetwork = lookup.findMobileNetwork(stored.getMcc(), stored.getMnc());
        stats.setAccount(mobileNetwork);
        MobileSubscriber mobileSubscriber = lookup.findMobileSubscriber(stored.getHashedImsi());
        stats.setProfile(mobileSubscriber);

        stats.setTimestampMillis(stored.getTimestampMillis());
        stats.setErrorCode(stored.getErrorCode());

        stats.setAppCounters(stored.getParent());


        stats.setInterfaceCounters(stored.getSource());

        String loadStats = new StringBuilder()
                .append("mIsRoaming: ")
                .append(stats.isDeleted())
                .append(". mobileNetwork: ")
                .append(mobileNetwork == null ? null : Integer.valueOf(mobileNetwork.getId()))
                .append(". mobileSubscriber: ")
                .append(mobileSubscriber != null ? Integer.valueOf(mobileSubscriber.getId()) : null)
                .append(". mTimeStamp: ")
                .append(stats.getDate())
                .append(". mTimeZoneOffset: ")
                .append(stats.getErrorCode())
                .toString();
        return stats;
    }
}
