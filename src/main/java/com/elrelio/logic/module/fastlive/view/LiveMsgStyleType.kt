/*
 * Maps numeric message style codes to styles; getStyle searches by code rather than declaration
 * order and returns LMS_NONE for any unknown code.
 */
package com.elrelio.logic.module.fastlive.view

enum class LiveMsgStyleType(
  val type: Int
) {

  LMS_NONE(0),
  LMS_PRAY_GOLDFISH(3),       //祈愿金鱼
  LMS_PRAY_LANTERN(2),        //祈愿孔明灯
  LMS_PRAY_LOTUS(1),          //祈愿莲花
  LMS_VIP(4),                 //大R
  ;

  companion object {
    /**
     * This is a linear scan over values(), so a duplicated code would resolve to the first
     * declared entry.
     */
    fun getStyle(type: Int): LiveMsgStyleType {
      LiveMsgStyleType.values().forEach {
        if (it.type == type) {
          return it
        }
      }
      return LMS_NONE
    }

    /**
     * 祈愿类样式（莲花、孔明灯、金鱼）
     */
    fun LiveMsgStyleType.isBlessing(): Boolean = this == LMS_PRAY_GOLDFISH || this == LMS_PRAY_LANTERN || this == LMS_PRAY_LOTUS

    @JvmName("isBlessingOf")
    fun isBlessing(type: LiveMsgStyleType): Boolean = type.isBlessing()
  }

}
