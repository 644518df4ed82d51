/*
 * One trade listing as parsed from JSON. Its item type is 0 when id is empty and 1 otherwise, so a
 * multi-type list can choose the row layout.
 */
package com.gushenge.core.beans

import com.chad.library.adapter.base.entity.MultiItemEntity

class Deal(
    val id: String = "", val name: String = "", val sname: String = "", val create_time: String = "",
    val money: String = "", val pay_money: String = "", val icon: String = "", val imgs: ArrayList<String> = arrayListOf()
) : MultiItemEntity {
    override val itemType get() = if (id.isEmpty()) 0 else 1
}
