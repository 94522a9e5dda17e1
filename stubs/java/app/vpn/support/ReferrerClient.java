package app.vpn.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stand-in for the Play install referrer client: there is no Play Store here, so
 * MainActivity.checkReferrer finds no referrer service to bind and reports that to its listener.
 * Once a service is bound (state 2), the referrer it gives is Play's one for organic installs.
 * States: 0 disconnected, 1 connecting, 2 connected, 3 closed.
 */
public final class ReferrerClient {
    public final Context context;
    public int state;
    public IBinder service;
    public Connection connection;

    public ReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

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
