// Stand-in for navigation-fragment-ktx (not served): its Fragment.findNavController() extension,
// handed on to the served navigation-fragment's NavHostFragment.findNavController.
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
