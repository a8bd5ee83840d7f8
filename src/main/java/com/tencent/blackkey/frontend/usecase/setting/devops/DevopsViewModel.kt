package com.tencent.blackkey.frontend.usecase.setting.devops

import androidx.lifecycle.ViewModel
import com.talderex.radio.R
import com.tencent.blackkey.core.model.bindable.BindableItem
import com.tencent.blackkey.core.ui.binding.recycler.RecyclerViewBinder

/**
 * The devops page's view model: every known environment, and the rows shown after the filter.
 */
class DevopsViewModel : ViewModel(), BindableItem<DevopsConfig> {
    private val shown = DevopsConfig()
    private var all: List<DevopsItem> = emptyList()
    private var constraint: String? = null

    init {
        RecyclerViewBinder.registerLayout(DevopsItem::class.java, R.layout.devops_item)
    }

    override fun getData(): DevopsConfig = shown

    /**
     * Replaces the environments (null keeps none), in key order, and applies the current filter.
     */
    fun setConfigData(data: Map<Int, EnvItem>?) {
        all = (data ?: emptyMap()).toSortedMap().map { (key, env) ->
            DevopsItem(
                key,
                "$key ${env.envName ?: ""}".trim(),
                listOfNotNull(env.ip, env.port, env.storyName, env.creator).filter { it.isNotEmpty() }.joinToString(" ")
            )
        }
        refresh()
    }

    /**
     * Shows only the rows whose title or subtitle contains [constraint], ignoring case.
     */
    fun filter(constraint: String) {
        this.constraint = constraint.lowercase()
        refresh()
    }

    fun clearFilter() {
        constraint = null
        refresh()
    }

    private fun refresh() {
        val c = constraint
        shown.clear()
        shown.addAll(if (c.isNullOrEmpty()) all else all.filter {
            it.title.lowercase().contains(c) || it.subtitle.lowercase().contains(c)
        })
    }
}
