/*
 * Shows the debug screen by inflating the data-bound layout, titling the toolbar and binding a
 * DebugItem from the activity's ViewModelProvider, so the same item outlives configuration
 * changes; every onStart then calls attach() on that item.
 */
package com.tencent.blackkey.frontend.usecase.setting.debug

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.talderex.radio.R
import com.talderex.radio.databinding.ActivityDebugBinding
import com.tencent.blackkey.backend.route.NativeActivity
import com.tencent.blackkey.frontend.base.viewmodel.attach

class DebugActivity : NativeActivity() {

    private lateinit var binding: ActivityDebugBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_debug)
        // With a lifecycle owner set, LiveData expressions in the layout refresh only while this
        // activity is active.
        binding.setLifecycleOwner(this)

        binding.toolbar.title = "调试页面"

        binding.item = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(DebugItem::class.java)
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, not only after creation, so attach() repeats whenever the activity
        // comes back to the foreground.
        binding.item?.attach()
    }
}
