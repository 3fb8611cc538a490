/*
 * Stores hasItem as its own field, and nothing here derives it from itemList.
 */
package com.elrelio.service_lib.api.bean

data class LiveShoppingCart(val hasItem: Boolean, val itemList: List<ShoppingGoods>)
