/*
 * Hosts an AccountWebFragment in this activity's layout and hands it the launching intent's extras
 * unchanged as its arguments.
 */
package com.talderex.radio.ui.setting

import android.os.Bundle
import com.talderex.radio.R
import com.talderex.radio.databinding.ActivityAccountWebBinding
import com.talderex.radio.ui.BaseActivity

class AccountWebActivity: BaseActivity() {

    lateinit var binding: ActivityAccountWebBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val fragment: AccountWebFragment = AccountWebFragment.newInstance(intent.extras)
        // commitAllowingStateLoss lets the replace run even after the activity's state has been
        // saved, though the transaction is then not restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.cl_container, fragment)
            .commitAllowingStateLoss()
    }
}
