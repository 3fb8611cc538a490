/*
 * Names the distribution channels as string constants, each with a doc comment telling the store,
 * platform or traffic source it stands for.
 */
package com.elneren.common.channel

/**
 * Several values hold another value inside them. Because ChannelUtils matches by substring,
 * douyin_kd and douyin_wj both satisfy isDouYin, and toutiao_kd and toutiao_wj both satisfy
 * isTouTiao. Any contains check for "baidu" or "yingyongbao" would also catch baidu_search_sb or
 * yingyongbao_aso. CHANNEL_MBA_MASTER is the same string ChannelUtils hands to ChannelReader.
 */
object Channels {
    /**
     * 小米渠道
     */
    const val CHANNEL_XIAOMI = "xiaomi"

    /**
     * 百度渠道
     */
    const val CHANNEL_BAIDU = "baidu"

    /**
     * 百度搜搜渠道
     */
    const val CHANNEL_SEARCH_SB = "baidu_search_sb"

    /**
     * 360渠道
     */
    const val CHANNEL_360 = "360"

    /**
     * 应用宝渠道
     */
    const val CHANNEL_YINGYONGBAO = "yingyongbao"

    /**
     * huawei渠道
     */
    const val CHANNEL_HUAWEI = "huawei"

    /**
     * 默认渠道 官网
     */
    const val CHANNEL_GUANWANG = "guanwang"

    /**
     * 默认渠道
     */
    const val CHANNEL_MBA_MASTER = "mbamaster"

    /**
     * vivo
     */
    const val CHANNEL_VIVO = "vivo"

    /**
     * 豌豆荚
     */
    const val CHANNEL_WANDOUJIA = "wandoujia"

    /**
     * 朋友圈引流
     */
    const val CHANNEL_TIMELINE_YJ = "timeline_yj"

    /**
     * 书籍渠道
     */
    const val CHANNEL_BOOKS = "books"

    /**
     * 小红书
     */
    const val CHANNEL_XIAOHONGSHU = "xiaohongshu"

    /**
     * bilibili
     */
    const val CHANNEL_BILIBILI = "bili"

    /**
     * 头条-快代理
     */
    const val CHANNEL_TOUTIAO_KD = "toutiao_kd"

    /**
     * 抖音-快代理
     */
    const val CHANNEL_DOUYIN_KD = "douyin_kd"

    /**
     * OPPO
     */
    const val CHANNEL_OPPO = "oppo"

    /**
     * 魅族
     */
    const val CHANNEL_MEIZU = "meizu"

    /**
     * 公众号引流
     */
    const val CHANNEL_GONGZHONGHAO_YJ = "gongzhonghao_yj"

    /**
     * 抖音 - 外采
     */
    const val CHANNEL_DOUYIN_WJ = "douyin_wj"

    /**
     * 头条 - 外采
     */
    const val CHANNEL_TOUTIAO_WJ = "toutiao_wj"

    /**
     * 应用宝 - ASO
     */
    const val CHANNEL_YINGYONGBAO_ASO = "yingyongbao_aso"
}
