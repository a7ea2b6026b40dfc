/*
 * Shows a feedback form for a problem description and a contact, checks both locally, and posts
 * them to the server's feedback endpoint. Once the server reports success, it leaves the page. The
 * title bar's back button and a successful submit both go through onBackClick. Analytics events
 * are sent when the view is created and on every submit tap, and lifecycle callbacks are forwarded
 * to the auto-track helper.
 */
package com.tornetra.animal_elimination.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.AnalyticsTracker
import com.tornetra.animal_elimination.common.ReportKeys
import com.tornetra.animal_elimination.http.ApiClient
import com.tornetra.animal_elimination.http.bean.FeedbackRequest
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.ui.widget.TitleBar
import org.json.JSONObject
import unnamed.HttpResultCallback
import unnamed.ToastHelper

class CustomerServiceFragment : Fragment(), TitleBar.OnBackClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_customer_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment itself is the back listener, so the title bar's arrow runs onBackClick; the
        // !! makes a layout without tb_title fail at once.
        requireView().findViewById<TitleBar>(R.id.tb_title)!!.setOnBackClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_commit)!!.setOnClickListener { clickedView ->
            commitFeedback()
            // This event is sent after commitFeedback returns, so it is reported even when
            // validation stopped the submit early.
            val properties = JSONObject()
            properties.put(ReportKeys.ACTIVITY_KEY, "设置页面展示");
            properties.put("suggest", "点击提交");
            AnalyticsTracker.trackEvent("JL_Setting", properties);
            SensorsDataAutoTrackHelper.trackViewOnClick(clickedView)
        }

        // The page-show event is sent on every view creation, so a recreated view reports it
        // again.
        val properties = JSONObject()
        properties.put(ReportKeys.ACTIVITY_KEY, "设置页面展示");
        properties.put("suggest", "页面展示");
        AnalyticsTracker.trackEvent("JL_Setting", properties);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onBackClick() {
        // popBackStack returns false when there is nothing to pop, and then the whole host
        // activity is finished instead.
        if (!findNavController().popBackStack()) {
            requireActivity().finish()
        }
    }

    private fun commitFeedback() {
        val content = requireView().findViewById<EditText>(R.id.et_content)?.text?.toString()
        // TextUtils.isEmpty counts both null (from the safe calls) and "" as empty;
        // whitespace-only text still passes.
        if (TextUtils.isEmpty(content)) {
            ToastHelper.makeText(activity, "请先填写您的问题", Toast.LENGTH_SHORT).show()
            return
        }
        val contact = requireView().findViewById<EditText>(R.id.et_contact)?.text?.toString()
        if (TextUtils.isEmpty(contact)) {
            ToastHelper.makeText(activity, "请填写您的联系方式", Toast.LENGTH_SHORT).show()
            return
        }

        // Only onSuccess is overridden here: the user gets a toast and leaves by the same path as
        // the back arrow.
        ApiClient.request("/callshow-account/api/user/feedback", FeedbackRequest(content, contact), object :
            HttpResultCallback<HttpResult<*>>() {
            override fun onSuccess(data: HttpResult<*>) {
                ToastHelper.makeText(activity, "提交成功，谢谢您的反馈", Toast.LENGTH_SHORT).show()
                onBackClick()
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
