/*
 * Receives Firebase Cloud Messaging callbacks: data messages are passed to PushHandler, and each
 * new token goes to CookieHelper, then AWS SNS, then Adjust. Registering with SNS uses Cognito
 * credentials to create a platform endpoint for the token. The returned ARN is stored in AppPrefs,
 * and a local broadcast then announces it. Registration failures are logged and reported without
 * being rethrown, so the token still reaches Adjust.
 */
package club.daltelio.server

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.push.PushHandler
import com.adjust.sdk.Adjust
import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.sns.AmazonSNS
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import club.daltelio.baselibrary.log.XlogManager

class PushFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage != null && remoteMessage.data != null) {
            remoteMessage.data.isEmpty()
            PushHandler.handlePush(this, remoteMessage.data)
        }
    }

    /**
     * Delegates to handleNewToken, which runs the three token steps in order on the calling
     * thread.
     */
    override fun onNewToken(token: String) = handleNewToken(token)

    private fun handleNewToken(token: String?) {
        CookieHelper.setSystemDeviceToken(token)

        // Blocks until the SNS request finishes or fails, so Adjust gets the token only after the
        // SNS attempt.
        registerEndpoint(token)
        Adjust.setPushToken(token, this)
    }

    // register endpoint arn to AWS SNS
    private fun registerEndpoint(token: String?) {
        try {
            //TODO cognito 对象仅仅初始化一次，把credentialsProvider 和 引用存起来
            val credentialsProvider = CognitoCachingCredentialsProvider(
                    applicationContext,
                    FFApplication.helper.getInstance().getString(R.string.amazon_sns_identify_id),
                    Regions.US_WEST_2)
            // Create a client that supports identity provider(cognito) credentials
            val client: AmazonSNS = AmazonSNSClient(credentialsProvider)
            // Points the client at the same us-west-2 region used by the Cognito credentials
            // provider.
            client.setEndpoint("https://sns.us-west-2.amazonaws.com")
            val eReq = CreatePlatformEndpointRequest().apply {
                customUserData = "Sample Store"
                this.token = token
                //The ARN of the SNS platform application
                platformApplicationArn = "arn:aws:sns:us-west-2:ACCOUNT_ID_PLACEHOLDER:app/GCM/SampleStore"
            }
            //Create an endpoint and get the ARN
            val eRsp = client.createPlatformEndpoint(eReq)
            val appPrefs = AppPrefs.getInstance()
            // Stored before the broadcast so receivers that read AppPrefs find the new ARN.
            appPrefs.setFcmEndpointArn(eRsp.endpointArn)

            // The intent carries no extras, so receivers must read the ARN from AppPrefs.
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(ACTION_UPDATE_ENDPOINTARN))
        } catch (ex: AmazonServiceException) {
            // AmazonServiceException extends AmazonClientException, so it must be caught first;
            // the later clauses catch the remaining client errors and any other exception.
            XlogManager.logInfo("push_register", ex.errorMessage)
            Crashlytics.logException(ex)
        } catch (ace: AmazonClientException) {
            XlogManager.logInfo("push_register", ace.message)
            Crashlytics.logException(ace)
        } catch (e: Exception) {
            XlogManager.logInfo("push_register", e.message)
            Crashlytics.logException(e)
        }
    }

    companion object {
        /**
         * Action of the local broadcast sent after an ARN is saved.
         */
        private const val ACTION_UPDATE_ENDPOINTARN = "club.factory.action.update_endpointarn"
    }
}
