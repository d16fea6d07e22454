/*
 * Shadow of the support library's JobIntentService.enqueueWork that goes around the job scheduler.
 * Each call starts a new thread named "job-" followed by jobId, creates a fresh instance of the
 * component's class, attaches the application context to it and calls onHandleWork with the work.
 * Nothing orders or joins these threads, so tests wait for what the work does.
 */
package club.daltelio.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of JobIntentService that Robolectric leaves out: on a device the job scheduler starts the
 * service and hands it the enqueued work on a worker thread; Robolectric's job scheduler keeps the job and
 * drops the work. Here each enqueued work runs on a worker thread in a service of the named class.
 */
@Implements(className = "android.support.v4.app.JobIntentService", isInAndroidSdk = false)
public class HostJobIntentService {

    @Implementation
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        // The application context, so the service does not hold on to the caller, which may be an
        // activity.
        Context app = context.getApplicationContext();
        Thread worker = new Thread(() -> {
            try {
                // The service class needs a public no-argument constructor. Every work item gets a
                // new instance, and the service's onCreate is never called.
                Service service = (Service) Class.forName(component.getClassName()).newInstance();
                // attachBaseContext is protected in ContextWrapper, which is why it is called
                // through reflection; without a base context, the service's Context methods have
                // nothing to delegate to.
                ReflectionHelpers.callInstanceMethod(ContextWrapper.class, service, "attachBaseContext",
                        ClassParameter.from(Context.class, app));
                ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ClassParameter.from(Intent.class, work));
            } catch (ReflectiveOperationException e) {
                // Thrown on the worker thread, so it ends that thread and does not fail the
                // enqueuing test directly.
                throw new IllegalStateException(e);
            }
        }, "job-" + jobId);
        worker.start();
    }
}
