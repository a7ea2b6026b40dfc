package com.tornetra.animal_elimination.ui.activity

import android.os.Bundle
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.base.BaseActivity
import com.tornetra.base.utils.PermissionFragment
import com.tornetra.base.utils.SettingsCallback

/**
 * The launcher: hosts the game.
 */
class MainGameActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main_game

    override fun init(savedInstanceState: Bundle?) {
        PermissionFragment.findOrAddFragment(this)
            .requestPermissions(PERMISSION_ARRAY_INIT.toList(), null, null, SettingsCallback { })
    }
}
