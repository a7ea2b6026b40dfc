package com.tornetra.animal_elimination.ui.activity

import android.os.Bundle
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.base.BaseActivity
import com.tornetra.animal_elimination.ui.fragment.CustomerServiceFragment

/**
 * Hosts the feedback screen in a NavHostFragment; leaving it returns to the game.
 */
class CustomerServiceActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_customer_service

    override fun init(savedInstanceState: Bundle?) {
        // The graph is built here: Debian's aapt knows no navigation resources.
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        val provider = navController.navigatorProvider
        val feedback = provider.getNavigator(FragmentNavigator::class.java).createDestination()
        feedback.id = R.id.customer_service_fragment
        feedback.className = CustomerServiceFragment::class.java.name
        val graph = provider.getNavigator(NavGraphNavigator::class.java).createDestination()
        graph.addDestination(feedback)
        graph.startDestination = feedback.id
        navController.graph = graph
    }
}
