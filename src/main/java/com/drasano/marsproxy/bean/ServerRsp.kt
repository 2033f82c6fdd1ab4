/*
 * Wraps a reply carrying one ServerClientBean, read from the record key.
 */
package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class ServerRsp {
    @JSONField(name = "ship")
    var status:Int=0
    @JSONField(name = "footNote")
    var message:String=""
    @JSONField(name = "record")
    var data:ServerClientBean?=null
}
