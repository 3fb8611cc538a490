/*
 * Card row kinds keyed by fixedId, which carries the label id shared with their CardTitle header
 * so that appendItemData can find it.
 */
package com.elrelio.logic.module.home.model

internal sealed class StyleType(val fixedId:Int):ViewItemType{
    class LeftImage(val id:Int):StyleType(id){
        override val type: Int
            get() = VIEW_TYPE_LEFT_IMAGE
    }
    class TopImage(val id:Int):StyleType(id){
        override val type: Int
            get() = VIEW_TYPE_TOP_IMAGE
    }
}
