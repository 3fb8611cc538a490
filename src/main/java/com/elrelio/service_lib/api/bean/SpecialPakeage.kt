/*
 * Groups a SpecialKnow list and child ids under a subject, with mutable selection fields.
 */
package com.elrelio.service_lib.api.bean

data class SpecialPakeage(val id: Int, var knowList: List<SpecialKnow>, val name:String,val subject:Int,var childs:List<Int>,var selected:Boolean,
var storeIdSelected:String = "")
