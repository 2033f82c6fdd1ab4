/*
 * Wraps the server list reply; each entry parses into a ServerBaseBean, and data is null if
 * absent.
 */
package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class ServerListRsp {
    @JSONField(name = "backState")
    var status:Int=0
    @JSONField(name = "footNote")
    var message:String=""
    @JSONField(name = "information")
    var data:List<ServerBaseBean>?=null
}
