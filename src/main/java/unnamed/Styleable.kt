package unnamed

import com.drasano.marsproxy.R

/** The attribute arrays the app's widgets read (their indices follow res/values/attrs.xml). */
object Styleable {
    /** 0 infoCaption, 1 infoValue, 2 infoTitle. */
    @JvmField
    val HomeInfoItemView: IntArray = R.styleable.HomeInfoItemView

    /** 0 reportIcon, 1 reportTitle, 2 reportText. */
    @JvmField
    val ReportInfoItemView: IntArray = R.styleable.ReportInfoItemView
}
