/*
 * Wraps the token reply, pairing a status and message with the TokenBean payload.
 */
package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class TokenRsp {
    @JSONField(name = "status")
    var status:Int=0
    @JSONField(name = "explain")
    var message:String=""
    @JSONField(name = "information")
    var data:TokenBean?=null
}
