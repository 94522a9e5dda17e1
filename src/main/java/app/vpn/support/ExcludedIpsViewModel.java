package app.vpn.support;

import androidx.lifecycle.LiveData;

import java.util.List;

/** The exclude_ips table: IP addresses kept out of the tunnel. */
public interface ExcludedIpsViewModel {
    LiveData<List<NamedCounter>> getAll();

    LiveData<List<NamedCounter>> getEntries();

    void insert(NamedCounter ip);

    void delete(NamedCounter ip);
}
