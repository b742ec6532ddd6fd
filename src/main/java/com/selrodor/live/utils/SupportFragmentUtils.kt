/*
 * Collects helpers for fragment hosts. They toggle and fetch the action bar, list denied
 * permissions and replace fragments. They also search for arguments up the fragment, parent and
 * activity chain and resolve listener interfaces, with the parent fragment preferred over the
 * activity. handleBackPress lets visible fragments' children consume Back before their child back
 * stacks are popped.
 */
package com.selrodor.live.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selrodor.live.fragments.BackPressHandler
import kotlin.jvm.JvmStatic

object SupportFragmentUtils {

    /**
     * The host activity is cast to AppCompatActivity. A detached fragment, a null activity or a
     * missing action bar makes this a no-op.
     */
    fun setActionBarVisible(fragment: Fragment, visible: Boolean) {
        if (!fragment.isAdded) return
        (fragment.activity as AppCompatActivity?)?.supportActionBar?.let {
            if (visible) {
                it.show()
            } else {
                it.hide()
            }
        }
    }

    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): Array<String>? {
        val list = ArrayList<String>(permissions.size)
        for (p in permissions) {
            if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p)
            }
        }
        if (list.isEmpty()) return null
        return list.toTypedArray()
    }

    @JvmStatic
    fun getActionBar(fragment: Fragment): ActionBar? {
        val actionBar = (fragment.activity as AppCompatActivity?)?.supportActionBar
        return actionBar
    }

    @JvmStatic
    fun replaceFragment(fm: FragmentManager, containerViewId: Int, fragment: Fragment, tag: String?, addToBackStack: Boolean) {
        val transaction = fm.beginTransaction()
        transaction.replace(containerViewId, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commitAllowingStateLoss()
    }

    @JvmStatic
    fun findExtraInBundle(fragment: Fragment, name: String): Bundle? {
        fragment.arguments?.let {
            if (it.containsKey(name)) return it
        }

        fragment.parentFragment?.let {
            val bundle = findExtraInBundle(it, name)
            if (bundle != null) return bundle
        }

        fragment.activity?.let {
            val extras = it.intent?.extras
            if (extras != null && extras.containsKey(name)) return extras
        }
        return null
    }

    @JvmStatic
    fun <T> getListener(fragment: Fragment, clazz: Class<T>): T {
        return getOptionalListener(fragment, clazz)
            ?: throw RuntimeException("Activity must implement the interface")
    }

    @JvmStatic
    fun <T> getOptionalListener(fragment: Fragment, clazz: Class<T>): T? {
        fragment.parentFragment?.let { parentFragment ->
            if (clazz.isInstance(parentFragment)) {
                return parentFragment as T
            }
        }
        if (clazz.isInstance(fragment.requireActivity())) {
            return fragment.requireActivity() as T
        }
        return null
    }

    @JvmStatic
    fun handleBackPress(fm: FragmentManager): Boolean {
        for (f in fm.fragments) {
            if (f.isVisible) {
                val childFm = f.childFragmentManager
                val childCount = childFm.fragments.size
                if (childCount > 0) {
                    //check child fragment
                    val top = childFm.fragments[childCount - 1]
                    if (top is BackPressHandler && top.onBackPressed()) {
                        return true
                    }
                }

                if (childFm.backStackEntryCount > 0) {
                    childFm.popBackStackImmediate()
                    return true
                }
            }
        }
        return false
    }
}
