/*
 * Keeps a map from mini-program ids and entrance keys to a display name and a used flag, persisted
 * as JSON in SPUtils. needPopupWarn loads the map on its first call, from storage or from
 * getDefaultMap, and answers true only for a listed, unused key outside ignoreList. setUsed flips
 * the flag and rewrites the whole map. setUsed and getMiniProgramName never load the map
 * themselves, so before needPopupWarn has run they do nothing and return null.
 */
package com.elrelio.logic.sys.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elneren.common.util.SPUtils
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.PairAB

object JumpOutAppUtils {

    const val ENTRANCE_1 = "home_study"
    const val ENTRANCE_2 = "service_subscribe"
    const val ENTRANCE_3 = "search_ask"
    const val ENTRANCE_4 = "plan_details"
    const val ENTRANCE_5 = "order_details"
    const val ENTRANCE_6 = "buy_success"
    const val ENTRANCE_7 = "buy_success_dialog"
    const val ENTRANCE_8 = "course_pre_sale"
    const val ENTRANCE_9 = "course_after_sale"
    const val ENTRANCE_10 = "live_subscribe"
    const val ENTRANCE_11 = "course_subscribe"
    const val ENTRANCE_12 = "mall_details"
    const val ENTRANCE_13 = "academy_consult"
    const val ENTRANCE_14 = "add_plan_success"
    const val ENTRANCE_15 = "correct_home"
    const val ENTRANCE_16 = "correct_list"
    const val ENTRANCE_17 = "correct_result"
    const val ENTRANCE_18 = "logistics_service"
    const val ENTRANCE_19 = "try_see_survey"
    const val ENTRANCE_20 = "study_add_plan_success"
    const val ENTRANCE_21 = "new_user_task_add"
    const val ENTRANCE_22 = "plan_list"
    const val ENTRANCE_23 = "mine_global_consult"

    private const val MINI_PROGRAMS_MAP = "mine_programs_map"
    /**
     * Null until fetchMap runs and never reloaded afterwards, so storage changes made elsewhere
     * are not seen.
     */
    private var miniPrograms: Map<String, PairAB<String, Boolean>>? = null
    private val gson = Gson()

    private fun fetchMap() {
        val json = SPUtils.getInstance().getString(MINI_PROGRAMS_MAP)
        // When the stored string is empty, nothing has been saved yet, so every key starts unused
        // from the defaults.
        miniPrograms = if (json.isEmpty()) {
            getDefaultMap()
        } else {
            // Gson rebuilds only what was saved, so keys added to getDefaultMap later are absent
            // from an already saved map, and needPopupWarn returns false for them.
            gson.fromJson(
                json,
                object : TypeToken<Map<String, PairAB<String, Boolean>>>() {}.type
            )
        }
    }

    private fun saveMap() {
        // Nothing is written while the map is unloaded.
        val map = miniPrograms ?: return
        val json = gson.toJson(map)
        SPUtils.getInstance().put(MINI_PROGRAMS_MAP, json)
    }

    /**
     * These entrances never trigger a warning, even though getDefaultMap lists them.
     */
    private val ignoreList = arrayListOf(
        ENTRANCE_19,
        ENTRANCE_21
    )

    /**
     * Every entry starts with the flag false; entrance keys carry an empty name rather than null.
     */
    private fun getDefaultMap(): HashMap<String, PairAB<String, Boolean>> {
        return hashMapOf(
            "gh_37d752e9c4e9" to PairAB(getString(R.string.mini_programs_bdc), false),
            "gh_d126506cb692" to PairAB(getString(R.string.mini_programs_mk), false),
            "gh_46438cd3f462" to PairAB(getString(R.string.mini_programs_qkt), false),
            "gh_549d4190d27e" to PairAB(getString(R.string.mini_programs_xxxd), false),
            "gh_633f8fe7574f" to PairAB(getString(R.string.mini_programs_ztcj), false),
            "gh_018ce54ae461" to PairAB(getString(R.string.mini_programs_zlk), false),
            "gh_75ee919bd5c4" to PairAB(getString(R.string.mini_programs_zxfw), false),
            "gh_d9f8df39ffc2" to PairAB(getString(R.string.mini_programs_gzist), false),
            "gh_e437219af9df" to PairAB(getString(R.string.mini_programs_lktj), false),
            "gh_b027f8f2e077" to PairAB(getString(R.string.mini_programs_dkxlx), false),
            "gh_1a9c1c55165f" to PairAB(getString(R.string.mini_programs_gf), false),
            "gh_2298d3b3cec8" to PairAB(getString(R.string.mini_programs_vipmsxzs), false),
            "gh_211e66294e0d" to PairAB(getString(R.string.mini_programs_dyzs), false),
            "gh_8e4c607da38f" to PairAB(getString(R.string.mini_programs_ai_english), false),

            "wechat" to PairAB(getString(R.string.wecaht), false),
            "app_store" to PairAB(getString(R.string.app_store), false),

            ENTRANCE_1 to PairAB("", false), ENTRANCE_2 to PairAB("", false),
            ENTRANCE_3 to PairAB("", false), ENTRANCE_4 to PairAB("", false),
            ENTRANCE_5 to PairAB("", false), ENTRANCE_6 to PairAB("", false),
            ENTRANCE_7 to PairAB("", false), ENTRANCE_8 to PairAB("", false),
            ENTRANCE_9 to PairAB("", false), ENTRANCE_10 to PairAB("", false),
            ENTRANCE_11 to PairAB("", false), ENTRANCE_12 to PairAB("", false),
            ENTRANCE_13 to PairAB("", false), ENTRANCE_14 to PairAB("", false),
            ENTRANCE_15 to PairAB("", false), ENTRANCE_16 to PairAB("", false),
            ENTRANCE_17 to PairAB("", false), ENTRANCE_18 to PairAB("", false),
            ENTRANCE_19 to PairAB("", false), ENTRANCE_20 to PairAB("", false),
            ENTRANCE_21 to PairAB("", false), ENTRANCE_22 to PairAB("", false),
            ENTRANCE_23 to PairAB("", false)

        )
    }

    /**
     * Example: with a fresh map, needPopupWarn(ENTRANCE_1) is true and turns false after
     * setUsed(ENTRANCE_1). needPopupWarn(ENTRANCE_19) is false from the start because of
     * ignoreList, and an unknown id also gives false.
     */
    fun needPopupWarn(miniProgramId: String): Boolean {
        if (miniPrograms == null) fetchMap()
        if (miniPrograms?.containsKey(miniProgramId) == true &&
            !miniPrograms!![miniProgramId]!!.second &&
            !ignoreList.contains(miniProgramId)
        ) {
            return true
        }
        return false
    }

    fun setUsed(miniProgramId: String) {
        if (miniPrograms?.containsKey(miniProgramId) == true) {
            // Mutates the shared PairAB in place and then persists the whole map, so the flag
            // survives restarts.
            miniPrograms!![miniProgramId]!!.apply {
                second = true
                saveMap()
            }
        }
    }

    /**
     * Returns null both for unknown ids and when the map hasn't been loaded yet.
     */
    fun getMiniProgramName(miniProgramId: String): String? {
        if (miniPrograms?.containsKey(miniProgramId) == true) {
            return miniPrograms!![miniProgramId]!!.first
        }
        return null
    }
}
