/*
 * Room database type that exposes three DAOs. Room supplies the concrete class, AppDB_Impl, which
 * creates each DAO once and then returns the same instance.
 */
package io.torderex.data.db;

import androidx.room.RoomDatabase;

import app.vpn.support.AppListSource;
import app.vpn.support.ExcludeIpDao;
import app.vpn.support.ServerDao;

public abstract class AppDB extends RoomDatabase {

    public abstract ServerDao serverDao();

    public abstract ExcludeIpDao excludeIpDao();

    public abstract AppListSource excludeDao();
}
