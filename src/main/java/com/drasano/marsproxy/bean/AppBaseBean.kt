/*
 * Holds app-wide settings, with fastjson mapping each long JSON key onto a shorter property name;
 * missing keys keep the defaults shown.
 */
package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class AppBaseBean {
    @JSONField(name = "impairCountries")
    var disableCountries:String?=null// 不可用地区

    @JSONField(name = "localProxy")
    var localProxy:Int=0// 动态端口 0：关闭 1：开启

    @JSONField(name = "userQuotidianExtremeExpressDigit")
    var userDailyMaxAdsShowNum:Int=100// 用户每天最大广告展示次数

    @JSONField(name = "userQuotidianGreatestAdsSlapFigure")
    var userDailyMaxAdsClickNum:Int=10  // 用户每天最大广告点击次数

    @JSONField(name = "autoDisassembleMinute")
    var autoDisconnectMinute:Int=60// 自动断连时长 0表示不断连

    @JSONField(name = "placardReinvigorateTime")
    var bannerRefreshTime:Int=20  // 轮播Banner图间隔时长 单位s

    @JSONField(name = "resolvingNum")
    var analysisId:String?=null

    /**
     * The white list arrives as one string, not a list, and is null when the key is absent.
     */
    @JSONField(name ="apparatusAllowExample")
    var deviceWhiteList:String?=null//设备白名单
}
