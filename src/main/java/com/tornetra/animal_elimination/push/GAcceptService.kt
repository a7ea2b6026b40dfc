package com.tornetra.animal_elimination.push

import android.content.Context
import com.igexin.sdk.GTIntentService
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.push.bean.PushBean
import unnamed.GetuiPushService

/**
 * The app's intent service for the Getui push SDK, which runs it: it registers the client id the
 * push service gives this device with the app, for the request header.
 */
class GAcceptService : GTIntentService() {
    override fun onReceiveClientId(context: Context, clientid: String) {
        AppContext.instance.setPushId(PushBean(clientid, GetuiPushService().pushType))
    }
}
