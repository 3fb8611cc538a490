/*
 * Keeps the project list and the current project both in memory and in SPUtils as Gson JSON,
 * reading storage only when the in-memory copy is null. Saving the current project also stores its
 * majorFlag under a separate key, which the isGlobalMba, isGK and isMba checks read. The toggle
 * and change flags live only in memory.
 */
package com.elrelio.logic.sys

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elneren.common.Utils
import com.elneren.common.util.SPUtils
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.utils.ShortcutManagerUtils
import com.elrelio.service_lib.api.bean.Project

/**
 * 项目配置控制器
 */
object ProjectController {

    private var projects: List<Project>? = null

    private var curProject: Project? = null

    private var isChangeProject = false

    private var showProjectToggle = false

    fun hasProject(): Boolean {
        return fetchProject() != null
    }

    fun setEnable(flag: Boolean) {
        showProjectToggle = flag
    }

    fun isEnable() = showProjectToggle

    fun setChange(flag: Boolean) {
        this.isChangeProject = flag
    }

    fun isChange() = isChangeProject

    /**
     * 保存项目
     */
    fun saveProject(project: List<Project>, userCommit: Boolean = false) {
        this.projects = project
        SPUtils.instance.put("mbadashi_project_list", Gson().toJson(project), userCommit)
    }

    fun saveProject(project: Project, userCommit: Boolean = false) {
        this.curProject = project
        SPUtils.instance.put("mbadashi_project", Gson().toJson(project), userCommit)
        // This separate key is what fetchProjectKey reads, so the type checks only change through
        // this method.
        SPUtils.instance.put("mbadashi_project_type", project.majorFlag, userCommit)
        // Then marks the project setup guide as used and rebuilds app shortcuts once the project
        // is stored.
        FirstGuide.ProjectConfig.setUsed()
        ShortcutManagerUtils.initShortcut(Utils.getApp())
    }

    /**
     * 获取所有项目
     */
    fun fetchProjects(): List<Project>? {
        projects?.let { return it }

        // A value read here is not written back to the in-memory field, so each call with an empty
        // cache parses again; parse errors return null.
        return try {
            val jsonStr = SPUtils.instance.getString("mbadashi_project_list")
            val projectsList = object : TypeToken<List<Project>>() {}.type
            Gson().fromJson<List<Project>>(jsonStr, projectsList)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 获取当前项目
     */
    fun fetchProject(): Project? {
        curProject?.let { return it }

        return try {
            val jsonStr = SPUtils.instance.getString("mbadashi_project")
            Gson().fromJson(jsonStr, Project::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 获取当前项目的 majorFlag，没有项目时为 Mba
     */
    fun fetchProjectValue(): Int {
        // Falls back to Mba's value when no project is stored or it fails to parse.
        return fetchProject()?.majorFlag ?: ProjectType.Mba.value
    }

    /**
     * 获取保存的项目类型，未保存时为 0
     */
    fun fetchProjectKey(): Int {
        // 0 matches no ProjectType, so with nothing saved all three checks below are false.
        return SPUtils.instance.getInt("mbadashi_project_type", 0)
    }

    /**
     * 全球 MBA 项目
     */
    fun isGlobalMba(): Boolean {
        return fetchProjectKey() == ProjectType.GlobalMab.value
    }

    /**
     * GK 项目
     */
    fun isGK(): Boolean {
        return fetchProjectKey() == ProjectType.GK.value
    }

    /**
     * MBA 项目
     */
    fun isMba(): Boolean {
        return fetchProjectKey() == ProjectType.Mba.value
    }
}
