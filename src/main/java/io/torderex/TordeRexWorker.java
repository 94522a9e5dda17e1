package io.torderex;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.c;

import app.vpn.support.ServiceHelper;
import io.torderex.vpn.TordeRexService;

/**
 * Work работы с ВниВиАн!!!-сервисом.
 */
public class TordeRexWorker extends Worker {

    public final Context context;

    public TordeRexWorker(final Context context, final WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Each run starts the service with action "a1". The same result object is returned whether or
     * not the start threw.
     */
    @Override
    public final c.a.c_2 g() {
        try {
            Intent intent = new Intent(context, TordeRexService.class);
            intent.setAction("a1");
            ServiceHelper.startService(context, intent);
        } catch (final Exception exc) {}
        return new c.a.c_2();
    }

}
