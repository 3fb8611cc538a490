/*
 * Holds a knowledge-point tree node, with subList as its children. Equality also merges the
 * selected store ids of both objects, so collection lookups such as contains or distinct change
 * both elements.
 */
package com.elrelio.service_lib.api.bean

/**
 * @des 专项 知识点
 */
data class SpecialKnow(
        val id: Int,
        var subList: MutableList<SpecialKnow>,
        val name: String,
        val subject: Int,
        var storeIdSelected: String,
        val userQuesCnt: Int,
        val quesCnt: Int
) {
    /**
     * Equal by id; when equal, the selected store ids of both objects are merged into one comma-separated list.
     */
    override fun equals(other: Any?): Boolean {
        other as SpecialKnow
        return (other.id == id)
                .apply {
                    // The merge runs only when the ids match and the strings differ. For example,
                    // other "2,3" and this "1,2" give the set {2,3,1}, and both objects then hold
                    // "2,3,1".
                    if (this && other.storeIdSelected!=storeIdSelected) {
                        val set = mutableSetOf<String>()
                        set.addAll(other.storeIdSelected.split(","))
                        set.addAll(storeIdSelected.split(","))
                        other.storeIdSelected = set.joinToString(",")
                        storeIdSelected = other.storeIdSelected
                    }
                }
    }

    /**
     * Hashing by id alone agrees with equals, so hash sets and maps put equal-id nodes in the same
     * bucket.
     */
    override fun hashCode(): Int {
        return id
    }

}
