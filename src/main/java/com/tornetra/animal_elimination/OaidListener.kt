/*
 * Receives the MSA SDK result requested in AppContext.initMiitSdk. When the supplier reports
 * support, it stores the OAID in AppContext.mOaId and in the "oaid" preference, so later launches
 * skip the SDK call. It then posts a CocosEvent with WHAT_GET_OAID_SUCCESS on the default
 * EventBus. Exceptions are only logged.
 */
package com.tornetra.animal_elimination

import android.util.Log
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.tornetra.animal_elimination.utils.PreferenceStore
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus

/**
 * 接收 MSA SDK 返回的 OAID，保存并通知游戏端
 */
internal object OaidListener : IIdentifierListener {
    override fun OnSupport(b: Boolean, idSupplier: IdSupplier) {
        try {
            if (idSupplier.isSupported()) {
                AppContext.mOaId = idSupplier.oaid
                Log.e("aaa", "oaid = " + AppContext.mOaId)
                PreferenceStore.putString("oaid", AppContext.mOaId!!)
                EventBus.getDefault().post(CocosEvent(CocosEvent.WHAT_GET_OAID_SUCCESS))

            }
        } catch (e: Exception) {
            Log.e("crash error :", e.toString())
        }
    }

}
