package com.tencent.blackkey.core.ui.binding.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talderex.radio.BR

/**
 * Shows a list of items in a RecyclerView, each through the data-binding layout registered for its
 * class, with the item as the layout's "item" variable.
 */
object RecyclerViewBinder {
    private val layouts = HashMap<Class<*>, Int>()

    @JvmStatic
    fun registerLayout(itemClass: Class<*>, @LayoutRes layoutId: Int) {
        layouts[itemClass] = layoutId
    }

    /**
     * Binds [items] (null shows nothing). A RecyclerView without a layout manager gets a vertical
     * LinearLayoutManager with [reverseLayout] and [stackFromEnd].
     */
    @JvmStatic
    fun bindItems(recyclerView: RecyclerView, items: List<*>?, reverseLayout: Boolean, stackFromEnd: Boolean) {
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager =
                LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, reverseLayout).also {
                    it.stackFromEnd = stackFromEnd
                }
        }
        val adapter = recyclerView.adapter as? BindingAdapter ?: BindingAdapter().also { recyclerView.adapter = it }
        adapter.setItems(items ?: emptyList<Any>())
    }

    private class BindingHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    private class BindingAdapter : RecyclerView.Adapter<BindingHolder>() {
        private var items: List<*> = emptyList<Any>()

        fun setItems(newItems: List<*>) {
            items = newItems.toList()
            notifyDataSetChanged()
        }

        /**
         * @throws IllegalStateException for an item whose class has no registered layout
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position] ?: throw IllegalStateException("null item at $position")
            return layouts[item.javaClass] ?: throw IllegalStateException("no layout for ${item.javaClass}")
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context), viewType, parent, false
            )
            return BindingHolder(binding)
        }

        override fun onBindViewHolder(holder: BindingHolder, position: Int) {
            holder.binding.setVariable(BR.item, items[position])
            holder.binding.executePendingBindings()
        }

        override fun getItemCount() = items.size
    }
}
