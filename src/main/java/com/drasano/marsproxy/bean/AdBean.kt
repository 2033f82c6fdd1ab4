/*
 * Holds one ad placement's settings as fastjson parses them, with each JSON key renamed onto a
 * readable property; a key missing from the payload leaves that property's default below in place.
 */
package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class AdBean {
    @JSONField(name = "advertiseKey")
    var adsId:String=""
    @JSONField(name = "name")
    var adsName:String?=null
    @JSONField(name = "adsense")
    var adsPosition:Int=0
    @JSONField(name = "advPlaceCall")
    var adsPositionName:String?=null//（1：g功能提醒、2：只是播自桌面、3：乱码爆破、4：重连接 5：开屏，6：一托三，7：解密）
    @JSONField(name = "isPresent")
    var showStatus:Int=1//（0：不实行，1：实行）
    @JSONField(name = "genre")
    var adsType:Int=0//位置内显示的广告类型(1:激励视频, 2:插屏, 3:开屏)
    @JSONField(name = "advMoldTitle")
    var adsTypeName:String?=null
    /**
     * Defaults of 5 clicks and 1000 shows apply whenever the JSON omits these keys.
     */
    @JSONField(name = "maxPressAmount")
    var maxClickNum:Int=5
    @JSONField(name = "totalCount")
    var maxShowNum:Int=1000
    /**
     * Kept as a nullable string, so a missing key gives null rather than a number.
     */
    @JSONField(name = "showRatio")
    var adsShowRate:String?=null
    @JSONField(name = "adPallet")
    var adsPlatform:Int=0//（1：AdMob 2：FaceBook）
    @JSONField(name = "applyKey")
    var appId:String?=null

    @JSONField(name = "organizationForm")
    var distributeType:String?=null//（ar：阿拉伯、en：英文、hi：印地文）

    @JSONField(name = "adsButtonRatio")
    var adButtonRate:String?=null//按钮广告展示比例
    @JSONField(name = "buttonSwitch")
    var adButtonRateSwitch:String?=null//按钮广告展示比例开关

    @JSONField(name = "adverButtonState")
    var adButtonStatus:Int=2//（1：过滤广告，2：只纳广告）
}
