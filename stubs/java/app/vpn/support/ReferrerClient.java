package app.vpn.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stand-in for the Play install referrer client: without a Play Store there is no referrer service
 * to bind; a bound one (state 2) gives Play's organic referrer. States: 0 disconnected, 1
 * connecting, 2 connected, 3 closed.
 */
public final class ReferrerClient {
    public final Context context;
    public int state;
    public IBinder service;
    public Connection connection;

    public ReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a fixed organic referrer in any state, unlike Play's client, which reads it from the
     * bound referrer service and throws when not connected.
     */
    public String getInstallReferrer() {
        return "utm_source=google-play&utm_medium=organic";
    }

    public void endConnection() {
        state = 3;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    public final class Connection implements ServiceConnection {
        public final ReferrerListener listener;

        public Connection(ReferrerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            state = 2;
            listener.onSetupFinished(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            state = 0;
            listener.onServiceDisconnected();
        }
    }
}
