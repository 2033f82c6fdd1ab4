package com.drasano.marsproxy.bean

import com.alibaba.fastjson.annotation.JSONField

class ServerBaseBean {
    // On the setter: the field of an "is" property is not the one fastjson looks up for setVip.
    @set:JSONField(name = "isFellow")
    var isVip:Int=0// 是否为VIP 0：免费 1：VIP
    @JSONField(name = "siteIp")
    var nodeIp:String=""
    @JSONField(name = "addressNames")
    var nodeNames:NodeNamesBean?=null

    @JSONField(name = "enName")
    var enSimpleName:String=""// 英文简写

    /**
     * selected and delay carry no wire key and keep their defaults unless the JSON has these exact
     * names.
     */
    var selected:Boolean=false
    @JSONField(name = "id")
    var id:String=""

    var delay:Int=1001
    /**
     * Falls back to an empty string when the names object or its en entry is null.
     */
    fun getNodeName():String{
        return nodeNames?.en?:""
    }
}
