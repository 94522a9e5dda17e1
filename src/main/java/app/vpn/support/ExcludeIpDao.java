/*
 * Contract met by ExcludeIpDaoImpl; both reads return LiveData that updates after each write to
 * the table.
 */
package app.vpn.support;

import androidx.lifecycle.LiveData;

import java.util.List;

/** The exclude_ips table: IP addresses kept out of the tunnel. */
public interface ExcludeIpDao {
    LiveData<List<ExcludeIp>> getAll();

    LiveData<List<ExcludeIp>> getEntries();

    void insert(ExcludeIp ip);

    void delete(ExcludeIp ip);
}
