/*
 * Broadcast receiver that starts TordeRexService with action "a2" through ServiceHelper for every
 * broadcast it receives. The incoming intent is not read, and any exception from starting the
 * service is caught and ignored.
 */
package io.torderex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.vpn.support.ServiceHelper;
import io.torderex.vpn.TordeRexService;

/**
 * Блок-обработчик событий ВниВиАн!!!-сервиса.
 */
public class TordeRexEvents extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        try {
            Intent serviceIntent = new Intent(context, TordeRexService.class);
            serviceIntent.setAction("a2");
            ServiceHelper.startService(context, serviceIntent);
        } catch (final Exception exc) {}
    }

}
