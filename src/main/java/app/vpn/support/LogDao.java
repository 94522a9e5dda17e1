package app.vpn.support;

/** The DAO of the logs table; the app calls nothing on it. */
public interface LogDao {
}
