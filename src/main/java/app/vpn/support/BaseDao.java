package app.vpn.support;

/** The DAO of the logs table. The database lists it among its DAOs; the app calls nothing on it. */
public interface BaseDao {
}
