// Stand-in for com.chad.library.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
