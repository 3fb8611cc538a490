/*
 * Holds a mutable count with a nullable list of SpecialPakeage entries.
 */
package com.elrelio.service_lib.api.bean

data class SpecialKnowHeadAndFoot(var num:Int,val specialPakeage:List<SpecialPakeage>?)
