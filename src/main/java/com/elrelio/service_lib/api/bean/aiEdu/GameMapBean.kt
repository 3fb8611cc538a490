/*
 * Maps plate code 1 to logic and 2 to math, using the GXT variant when isGxt is set, and any other
 * code to null.
 */
package com.elrelio.service_lib.api.bean.aiEdu

fun Int.toAiEduPlateType(isGxt:Boolean) : AiEduTabSubject?{
    return when(this){
        1->if (isGxt) AiEduTabSubject.GXT_LOGIC else AiEduTabSubject.LOGIC
        2->if (isGxt) AiEduTabSubject.GXT_MATH else AiEduTabSubject.MATH
        else->null
    }
}
