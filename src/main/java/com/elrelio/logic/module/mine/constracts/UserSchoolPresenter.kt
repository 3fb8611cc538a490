/*
 * Loads provinces and pages of schools, both filtered by the optional categorys and majors, and
 * saves a chosen school into the user profile. loadProvince must succeed first, because loadSchool
 * reads the cached provinces at provinceIndex. load sets that index and reloads with a loading
 * indicator. Paging uses a fixed limit of 20 and the offset the caller sets.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.api.bean.Province
import com.elrelio.service_lib.api.bean.School
import com.elrelio.service_lib.client.ApiClient

class UserSchoolPresenter(view: UserSchoolView) : BaseRCPresenter<UserSchoolView>(view) {
    private var provinces: List<Province>? = null
    var categorys:   String?= null
    var majors:   String?= null
    var offset: Int = 0
    var provinceIndex: Int = 0

    fun loadProvince() {
        request({
            ApiClient.retrofit().getSchoolProvinceList(
                    categorys?.let { arrayOf(it) },
                    majors?.let { arrayOf(it) }
            )
        },
                {

                    provinces = it.data
                    //匹配招生
                    val defaultIndex = provinces?.indexOfFirst { it.schoolCnt != 0 }?.takeIf { it >= 0 } ?: 0

                    viewNotify {
                        provideProvince(defaultIndex,  it.data)
                    }


                })

    }

    fun load(index: Int) {
        provinceIndex = index
        loadSchool()
    }

    private fun loadSchool() {
        loadSchool(true)
    }

    fun loadSchool(showLoading: Boolean) {
        request({
            // Throws if loadProvince has not yet succeeded or if provinceIndex is out of range.
            ApiClient.retrofit()
                    .schoolList(regionCode = arrayOf(provinces!![provinceIndex].provinceid.toString()),
                            itemCategorys = categorys?.let { arrayOf(it) },
                            majors = majors?.let { arrayOf(it) },
                            size = 20,
                            offset = offset
                    )
        }, {
            viewNotify { provideSchool(it.data.list, it.data.total) }
        }, loading = showLoading)
    }

    /**
     * A null school name is stored as an empty string. The loaded profile is changed in memory
     * here and is persisted only through saveProfile.
     */
    fun updateUserSchool(school: School) {
        val userProfile = UserController.loadUserProfile()
        userProfile.profile.schoolName = school.name ?: ""
        userProfile.profile.schoolId = school.id
        saveProfile(userProfile)
    }

    private fun saveProfile(userProfile:Profile) {
        request({
            ApiClient.retrofit()
                    .patchProfile(userProfile.profile)
        },{
            viewNotify {

                com.elneren.common.util.toastShort(R.string.com_update_success)
            }
            // Runs only on a successful patch, so the local profile changes only after the server
            // accepts it.
            UserController.saveUserProfile(userProfile)

            viewNotify {
                updateSchoolSuccess(userProfile.profile.schoolName)
            }
        },{
            // On failure the error is shown as a toast and the local profile is not saved.
            it.toast()
        })
    }
}
