/*
 * Wraps an ad reply: a status, a message and the parsed AdBean list.
 */
package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class AdsRsp {
    @JSONField(name = "backState")
    var status:Int=0
    @JSONField(name = "notes")
    var message:String=""
    @JSONField(name = "data")
    var data:List<AdBean>?=null
}
