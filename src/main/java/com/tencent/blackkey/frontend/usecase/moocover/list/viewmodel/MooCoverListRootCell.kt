/*
 * Root carousel cell for covers: it keeps its items in an observable list, binds each
 * CoverItemViewModel to its cover layout, and lays them out with a ScaleLayoutManager. Off-centre
 * items shrink to at most 0.8 scale, at most three are visible at once, and each item's date label
 * fades as it moves off centre.
 */
package com.tencent.blackkey.frontend.usecase.moocover.list.viewmodel

import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.RecyclerView

import android.view.View

import com.talderex.radio.R
import com.tencent.blackkey.ui.list.cell.CellViewModel
import com.tencent.blackkey.ui.list.content.ContentListItemViewModel
import com.tencent.blackkey.frontend.usecase.moocover.ScaleLayoutManager

import me.tatarka.bindingcollectionadapter2.ItemBinding
import me.tatarka.bindingcollectionadapter2.LayoutManagers
import me.tatarka.bindingcollectionadapter2.itembindings.OnItemBindClass

import kotlin.math.abs

class MooCoverListRootCell
    : ContentListItemViewModel(0L, ObservableArrayList()) {

    override val itemBinding: ItemBinding<CellViewModel> = ItemBinding.of(
            OnItemBindClass<CellViewModel>().map(CoverItemViewModel::class.java, 13, R.layout.moo_cover_cover_item_cell)
    )

    override val layoutManager: LayoutManagers.LayoutManagerFactory = object : LayoutManagers.LayoutManagerFactory {
        override fun create(recyclerView: RecyclerView): RecyclerView.LayoutManager = object : ScaleLayoutManager(recyclerView.context, 0, 0) {
            override fun transformItemView(itemView: View, value: Float) {
                // The base transform runs first, so the scaling is kept and only the label's alpha
                // is added.
                super.transformItemView(itemView, value)
                // fade the date label with the item's offset
                itemView.findViewById<View>(R.id.moo_cover_date).apply {
                    // The alpha falls linearly with the offset. An offset of 0 gives 1, half an
                    // itemInterval gives 0.5, and a full interval in either direction gives 0.
                    alpha = 1.0f - abs(value) / itemInterval
                }
            }
        }.apply {
            setMinScale(0.8f)
            setMaxVisibleItemCount(3)
        }
    }
}
