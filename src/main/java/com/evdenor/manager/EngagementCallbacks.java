/*
 * Only declares callback shapes. Engagement and scheduling listeners each pair a success method
 * with a failure method that takes a reason text. Discovery reports either the name of the service
 * found or a Bundle of errors for each service.
 */
package com.evdenor.manager;

import android.os.Bundle;

/**
 * Listener types of the SDK: the outcome of an engagement report, of a device registration, and of
 * the search for a notification service (GCM or ADM).
 */
public interface EngagementCallbacks {

    interface EngagementListener {
        void onComplete();

        void onFailure(String reason);
    }

    interface EventScheduler {
        void onSuccess();

        void onFailure(String reason);
    }

    interface NotificationServiceDiscoveryListener {
        void onNotificationServiceDetected(String notificationService);

        /**
         * @param errorReason the error code of each service that was checked, keyed "GCM" and "ADM"
         */
        void onNotificationServiceNotFound(Bundle errorReason);
    }
}
