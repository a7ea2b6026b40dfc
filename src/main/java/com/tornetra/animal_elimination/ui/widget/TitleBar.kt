/*
 * Builds a title bar from XML attributes for title, text color, back icon and background, applying
 * them once at construction to a layout inflated inside this FrameLayout. A tap on the back icon
 * goes to the one registered OnBackClickListener and is then tracked. setTitle and
 * setOnBackClickListener change the title or listener later.
 */
package com.tornetra.animal_elimination.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R

/**
 * 自定义标题条
 **/
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    private var backClickListener: OnBackClickListener? = null

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, set: AttributeSet?) {
        // 属性下标：0 返回图标，1 背景，2 文字颜色，3 标题
        val typedArray = context.obtainStyledAttributes(set, R.styleable.TitleBar)
        val title = typedArray.getString(R.styleable.TitleBar_tb_title)
        // Unset attributes fall back to textColor_33, ic_back_black and white respectively.
        val textColor = typedArray.getColor(
            R.styleable.TitleBar_tb_text_color,
            resources.getColor(R.color.textColor_33)
        )
        val backIcon = typedArray.getResourceId(R.styleable.TitleBar_tb_back_icon, R.mipmap.ic_back_black)
        val background = typedArray.getResourceId(R.styleable.TitleBar_tb_background, R.color.white)
        // All values are read before recycle, since the TypedArray must not be used after it is
        // returned.
        typedArray.recycle()

        // With a null root the layout's own layout_ attributes are ignored, and addView gives it
        // this FrameLayout's default match-parent params.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_titlebar, null)
        addView(view)
        view.setBackgroundResource(background)

        backButton = view.findViewById(R.id.iv_titlebar_back)
        backButton?.setImageResource(backIcon)
        titleView = view.findViewById(R.id.tv_titlebar_title)
        titleView?.text = title
        titleView?.setTextColor(textColor)

        backButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // With no listener set, the tap does nothing but is still tracked.
                backClickListener?.onBackClick()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }

    /**
     * Only one listener is held; a new one replaces the old, and null clears it.
     */
    fun setOnBackClickListener(listener: OnBackClickListener?) {
        this.backClickListener = listener
    }

    interface OnBackClickListener {
        fun onBackClick()
    }
}
