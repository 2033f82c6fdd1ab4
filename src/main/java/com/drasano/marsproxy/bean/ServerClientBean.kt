/*
 * Holds the server details one reply carries, mapped from JSON keys by fastjson; the usage rate
 * defaults to the string "0".
 */
package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class ServerClientBean {
    @JSONField(name = "serverNum")
    var serverId:String=""

    @JSONField(name = "punterPoop")
    var clientInfo:String="" // 客户端信息

    @JSONField(name = "applyUsage")
    var netUsageRate:String?="0"

    @JSONField(name = "agreement")
    var protocol:Int=0 //协议类型

}
