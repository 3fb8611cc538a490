/*
 * Carries a subject id with two mutable id sets, which drop duplicate ids.
 */
package com.elrelio.service_lib.api.bean

data class SpecialKnowRep(val subKnowIdList:MutableSet<Int>,
                          val subject:Int,
                          val storeIdList:MutableSet<Int>)
