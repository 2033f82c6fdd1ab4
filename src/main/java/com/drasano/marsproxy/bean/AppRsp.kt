/*
 * Wraps the app settings reply; data stays null when the JSON has no information key.
 */
package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class AppRsp {
    @JSONField(name = "state")
    var status:Int=0
    @JSONField(name = "explanatoryNote")
    var message:String=""
    @JSONField(name = "information")
    var data: AppBaseBean?=null
}
