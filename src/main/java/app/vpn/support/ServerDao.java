/*
 * Declares the reads and writes on the servers table of LocationItem rows. The LiveData queries
 * deliver their result again to observers.
 */
package app.vpn.support;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

/** The servers table. */
public interface ServerDao {
    void deleteAll();

    void insert(LocationItem locationItem);

    void delete(LocationItem locationItem);

    /** The first server with this host, or null. */
    LocationItem findByHost(String host);

    void update(LocationItem locationItem);

    /** All servers by country, favourites first, then by ping; updated on every write. */
    LiveData<List<LocationItem>> observeAll();

    void insertAll(ArrayList list);

    void upsertAll(List<LocationItem> list);

    /**
     * Returns LiveData rather than a value, so observers receive the row for this host each time
     * it is delivered.
     */
    LiveData<LocationItem> observeByHost(String host);

    ArrayList getAll();

    /** Replaces the stored servers with these; an empty list leaves them. */
    void updateAll(List<LocationItem> list);
}
