package com.drasano.marsproxy.bean

class NodeNamesBean {
    //葡萄牙
    var pt: String = ""

    //英文
    var en: String = ""

    //法国
    var fr: String = ""

    //西班牙
    var es: String = ""

    //沙特阿拉伯
    var sa: String = ""

    //印度尼西亚
    var id: String = ""
    var ir: String = ""


}
