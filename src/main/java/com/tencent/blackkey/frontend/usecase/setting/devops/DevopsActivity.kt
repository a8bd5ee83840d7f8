/*
 * Lets a user view, filter and add Devops environment entries. onCreate binds a DevopsViewModel,
 * then either shows the config cached in CycloneDevopsConfigManager or opens a blocking loading
 * dialog when that cache is empty, and after that requests the list from the server and passes the
 * parsed data to the view model. The filter box sends trimmed, lowercase text to filter or
 * clearFilter. The confirm button adds a user-defined entry and reloads the list from the manager.
 * The clear button blanks the stored map and the manager data, then runs both loads again.
 */
package com.tencent.blackkey.frontend.usecase.setting.devops

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.Log
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.talderex.radio.R
import com.talderex.radio.databinding.ActivityDevopsBinding
import com.tencent.blackkey.backend.adapters.mmkv.MMKVManager
import com.tencent.blackkey.backend.adapters.network.CycloneDevopsConfigManager
import com.tencent.blackkey.backend.route.NativeActivity
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.widget.Toaster
import com.tencent.qqmusic.base.common.net.IpUtil
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.util.parser.JsonParser

class DevopsActivity : NativeActivity() {

    companion object {
        /**
         * MMKV key whose stored value is overwritten with an empty string when the user taps
         * clear.
         */
        const val KEY_SETTING_DEV_OPS_CONFIG_MAP: String = "KEY_SETTING_DEV_OPS_CONFIG_MAP"
    }


    /**
     * Created only when the cache is empty; both request callbacks dismiss it, and otherwise it
     * stays null.
     */
    private var loadingDialog: MaterialDialog? = null
    private lateinit var binding: ActivityDevopsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_devops)
        binding.setLifecycleOwner(this)

        binding.toolbar.title = "Devops环境设置"
        binding.item = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(DevopsViewModel::class.java)

        // Runs before the request starts, so any loading dialog already exists when the callbacks
        // try to dismiss it.
        checkConfigAndLoad()
        loadDevopsConfigFromServer()
        setupFilterListener()
        setupAddSelfDefineClick()
        setupClearConfigClick()
    }

    private fun setupClearConfigClick() {
        binding.btnClear.setOnClickListener {
            val kv: MMKVManager = FrameworkRuntime.from(this).getManager(MMKVManager::class.java)
            kv.writeData(KEY_SETTING_DEV_OPS_CONFIG_MAP, "")

            FrameworkRuntime.from(this).getManager(CycloneDevopsConfigManager::class.java).clearDevopsConfigData()
            // If the manager reports no data after clearing, this shows the loading dialog again
            // until the fetch returns.
            checkConfigAndLoad()
            loadDevopsConfigFromServer()
        }
    }

    private fun setupFilterListener() {
        with(binding.etFilter) {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    text?.let {
                        // For example, "  Test " becomes "test"; input that is only whitespace
                        // becomes empty and clears the filter.
                        val constraint = it.toString().trim().lowercase()
                        if (constraint.isNotEmpty()) binding.item?.filter(constraint) else binding.item?.clearFilter()
                    }
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

            })
        }
    }

    private fun setupAddSelfDefineClick() {
        // Allows only digits and dots to be typed; the format is still checked with IpUtil.isIP on
        // confirm.
        binding.etIp.keyListener = DigitsKeyListener.getInstance("0123456789.")

        binding.btnConfirm.setOnClickListener {
            val ip = binding.etIp.text?.trim()?.toString() ?: ""
            val envName = binding.etEnvName.text?.trim()?.toString() ?: ""
            // Blank key text becomes "", which toInt rejects, so the catch falls back to 0; any
            // non-numeric text also gives 0.
            val meshDevops = try {
                (binding.etKey.text?.trim()?.toString() ?: "0").toInt()
            } catch (e: Exception) {
                0
            }
            Log.i("DevopsViewModel", "initSelfDevops: ip = $ip")

            // Needs both an IP that IpUtil.isIP accepts and a non-empty name; otherwise nothing is
            // saved and a toast asks for complete input.
            if (IpUtil.isIP(ip) && envName.isNotEmpty()) {
                FrameworkRuntime.from(this).getManager(CycloneDevopsConfigManager::class.java)
                    .addSelfDefineDevops(
                        meshDevops,
                        EnvItem(ip, "", envName, envName, "", "自定义", "")
                    )
                // Reloads the full list from the manager so the new entry appears alongside the
                // existing ones.
                binding.item?.setConfigData(
                    FrameworkRuntime.from(this).getManager(CycloneDevopsConfigManager::class.java)
                        .getDevopsConfigData()
                )
            } else {
                Toaster.show("请检查自定义环境信息是否完整输入")
            }
        }
    }

    private fun loadDevopsConfigFromServer() {
        val request =
            MusicRequestFactory.create("https://operator.devops.example/api/cicd_client_list?application=%E8%B1%86%E7%93%A3FM")
        request.setRequestType(0)
        request.execute(object : ResponseCallback<ByteArray>() {
            override fun onError(errorCode: Int) {
                Toaster.show("加载失败，请重新载入")
                loadingDialog?.dismiss()
                L.error("DevopsViewModel", "onError errorCode = $errorCode")
            }

            override fun onSuccess(data: ByteArray?) {
                loadingDialog?.dismiss()
                // If parse returns null, the elvis branch below shows the failure toast instead of
                // updating the list.
                val response = JsonParser.parse(data, DevopsConfigResponse::class.java)
                response?.let {
                    // Server data replaces whatever the view model holds, including cached data
                    // shown earlier in onCreate.
                    binding.item?.setConfigData(
                        it.data
                    )
                } ?: Toaster.show("加载失败，请重新载入")
            }
        })
    }

    private fun checkConfigAndLoad() {
        // With a non-empty cache, the list is shown at once and no dialog is created.
        if (FrameworkRuntime.from(this).getManager(CycloneDevopsConfigManager::class.java)
                .getDevopsConfigData().isEmpty()
        ) {
            // Neither an outside touch nor the back key can dismiss it, so only a request callback
            // closes it.
            loadingDialog = MaterialDialog(this)
                .title(text = "提示")
                .message(text = "正在加载Devops环境配置，请稍等...")
                .cancelOnTouchOutside(false)
                .cancelable(false)
            loadingDialog?.show()
        } else {
            binding.item?.setConfigData(
                FrameworkRuntime.from(this).getManager(CycloneDevopsConfigManager::class.java)
                    .getDevopsConfigData()
            )
        }
    }
}
