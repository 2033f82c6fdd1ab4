/*
 * Holds a token and its expiry as parsed from JSON; expireTime stays 0 when the key is missing.
 */
package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class TokenBean {
    @JSONField(name = "cipher")
    var token:String?=null
    @JSONField(name = "dishOutMold")
    var distributeType:String?=null//（ar：阿拉伯、en：英文、hi：印地文）
    @JSONField(name = "lapseTime")
    var expireTime:Long=0//过期时间
}
