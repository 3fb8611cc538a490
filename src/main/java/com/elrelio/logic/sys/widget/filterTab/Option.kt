/*
 * Entry in a tab's popup option list, where isCheck marks the chosen entry.
 */
package com.elrelio.logic.sys.widget.filterTab

data class Option(val optionTitle: String, var isCheck: Boolean,val extraObj:Any?)
