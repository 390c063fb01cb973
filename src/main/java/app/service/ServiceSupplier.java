/*
 * Zero-argument factory in which kind selects what invoke builds or fetches. The results include
 * DAOs from DaoProvider, an API client, report objects, media-watcher data, a single-thread
 * coroutine dispatcher or a HandlerScheduler. Kinds that construct an object make a new one on
 * every call, so a caller that needs a single shared value must keep it.
 */
package app.service;

import com.coloros.remoteguardservice.appevent.MinorsModeEventManager;
import com.coloros.remoteguardservice.melrelio.network.DorroToApi;

import config.ConfigManager;

import database.DaoProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.limit.MediaWatcher;
import app.limit.MediaWatcherThreadFactory;

import kotlinx.coroutines.ExecutorsKt;

import melrelio.remote.MelreLioApi;

import melrelio.report.MelreLioAbnormalReportRepo;
import report.ReportUploader;

import retrofit2.Retrofit;

import app.scheduler.HandlerScheduler;

import task.TaskManager;

public final class ServiceSupplier implements Function0 {
    public final int kind;

    public ServiceSupplier(final int kind) {
        this.kind = kind;
    }
    
    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Any kind not listed below, and kind 6, returns a new HandlerScheduler.
            default: {
                return new HandlerScheduler();
            }
            case 9: {
                return MediaWatcher.copyMusicPackages();
            }
            case 7: {
                return MediaWatcher.getCleanType();
            }
            case 5: {
                return new ReportUploader();
            }
            case 4: {
                final DorroToApi api = DorroToApi.getInstance();
                // Throws if DorroToApi has no instance. Its retrofit field must also be set, or
                // the next branch throws, so DorroToApi must be set up before kind 4 is invoked.
                Intrinsics.checkNotNull(api);
                final Retrofit retrofit = api.retrofit;
                if (retrofit != null) {
                    return retrofit.create(MelreLioApi.class);
                }
                Intrinsics.throwUninitializedPropertyAccessException("retrofit");
                // Unreachable, because the intrinsic call above always throws. throw null only
                // gives the branch the exit the compiler requires.
                throw null;
            }
            case 3: {
                return new MelreLioAbnormalReportRepo();
            }
            case 2: {
                // This and the other initMarker reads only force class initialization.
                final int initMarker = ConfigManager.initMarker;
                return DaoProvider.INSTANCE.getDelayDao();
            }
            case 1: {
                final int initMarker = MinorsModeEventManager.initMarker;
                return DaoProvider.INSTANCE.getMinorsModeDao();
            }
            case 0: {
                return DaoProvider.INSTANCE.getEventDao();
            }
            case 8: {
                final int initMarker = MediaWatcher.initMarker;
                final MediaWatcherThreadFactory threadFactory = new MediaWatcherThreadFactory();
                final ExecutorService single_executor = Executors.newSingleThreadExecutor(threadFactory);
                Intrinsics.checkNotNullExpressionValue(single_executor, "newSingleThreadExecutor(...)");
                // from wraps the single-thread executor as a coroutine dispatcher, so work sent to
                // it runs one task at a time on a thread made by MediaWatcherThreadFactory.
                return ExecutorsKt.from(single_executor);
            }
            case 6: {
                final int initMarker = TaskManager.initMarker;
                return new HandlerScheduler();
            }
        }
    }
}
