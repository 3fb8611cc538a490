/*
 * Immutable description of one video to download. When omitted, the app id and user name are read
 * from MbaBuildConfig and UserController each time an instance is built.
 */
package com.elrelio.logic.sys.vodDownload

import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.UserController

data class DownloadDataSource(
    val appId: Int = MbaBuildConfig.vodAppId(), //云点播子应用appid
    val fileId: String,                          //视频ID
    val quality: Int,                            //画质
    val pSign: String,                           //加密签名
    val userName: String = UserController.userId().toString(),
)
