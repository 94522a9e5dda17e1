/*
 * Periodic WorkManager job that TordeRexApp schedules every 15 minutes. Each run starts
 * TordeRexService with action "a1". It returns success even when starting the service throws, so
 * WorkManager never retries a run.
 */
package io.torderex;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.vpn.support.ServiceHelper;
import io.torderex.vpn.TordeRexService;

/**
 * Work работы с ВниВиАн!!!-сервисом.
 */
public class TordeRexWorker extends Worker {

    public final Context context;

    public TordeRexWorker(final Context context, final WorkerParameters params) {
        super(context, params);
        // Kept so doWork can build the service intent.
        this.context = context;
    }

    @Override
    public final Result doWork() {
        try {
            Intent intent = new Intent(context, TordeRexService.class);
            intent.setAction("a1");
            ServiceHelper.startService(context, intent);
        } catch (final Exception exc) {}
        return Result.success();
    }

}
