package io.torderex.data.db;

import app.vpn.support.AppListSource;
import app.vpn.support.ExcludedIpsViewModel;
import app.vpn.support.ServerDao;
import app.vpn.support.wn0;

/**
 * Database with three DAO accessors. AppDB_Impl creates each one lazily and once.
 */
public abstract class AppDB extends wn0 {

    public abstract ServerDao serverDao();

    public abstract ExcludedIpsViewModel logDao();

    public abstract AppListSource excludeDao();
}
