/*
 * Drives node latency checks and connection-related UI for a home screen. The ping runs submit one
 * shell ping per node in AdConfig.nodeInfoList to pingExecutor, then wait until every future in
 * pingFutures is done. After that they copy the nodes into both delay lists, sort the speed list
 * and post DelayRefreshEvent. The shared AdConfig flags isPinging and isStopPing gate these runs.
 * The other methods send broadcasts, start activities, show a notification or dialog, and push
 * values into LiveData on the UI thread.
 */
package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.R
import com.drasano.marsproxy.app.other.ErrorActivity
import com.drasano.marsproxy.app.other.ReportsActivity
import com.drasano.marsproxy.bean.ServerBaseBean
import org.greenrobot.eventbus.EventBus
import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps the given Activity for broadcasts, starting activities, system services and posting to its
 * UI thread.
 */
class HomePresenter(context: Activity, proxyConfigRepository: ConnectRepository) : ViewModel() {

    val connectRepository: ConnectRepository = proxyConfigRepository

    var activity: Activity = context

    val connectState = MutableLiveData(ConnectState.DISCONNECTED)

    /**
     * Starts at 00:00:00 and takes AdConfig.connectTime whenever updateFreeTime runs.
     */
    val connectTime = MutableLiveData("00:00:00")

    /**
     * Must stay declared before pingExecutor, because initializers run top to bottom; declared
     * after it, these initializers would reset the 40 and true that createPingExecutor sets.
     */
    var maxThreads = 0
    var threadTimeoutEnabled = false
    var pingExecutor: ExecutorService = createPingExecutor()
    /**
     * Gains one future per submitPing call and nothing in this class removes entries, so the wait
     * loops check every ping ever submitted.
     */
    val pingFutures = mutableListOf<Future<*>>()

    /**
     * Fixed pool of 40 threads with an unbounded queue, so every node gets its ping. Threads idle
     * for a second end. This method also assigns pingExecutor.
     */
    fun createPingExecutor(): ExecutorService {
        val factory = DownloadThreadFactory()
        val queue = LinkedBlockingQueue<Runnable>()
        maxThreads = 40
        threadTimeoutEnabled = true
        pingExecutor = ThreadPoolExecutor(maxThreads, maxThreads, 1L, TimeUnit.SECONDS, queue, factory)
            .apply { allowCoreThreadTimeOut(threadTimeoutEnabled) }
        return pingExecutor
    }

    fun cleanup() {

    }

    fun loadServerConfig(fileStatus: DecodeListener) {
        connectRepository.fetchFileConfig(activity, fileStatus)
    }


    fun submitPing(host: String, index: Int, i: Int, connectTime: Int) {
        // The result is stored by index into AdConfig.nodeInfoList, and only when connectTime is
        // 0.
        val runnable = Runnable { pingHost(host, connectTime, index) }
        val future = pingExecutor.submit(runnable)
        pingFutures.add(future)
    }


    private fun pingHost(ip: String, connectTime: Int, index: Int) {
        var process: Process? = null
        try {
            // Sends 4 echo requests 0.2 s apart and waits at most 1 s for each reply.
            process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "4", "-i", "0.2", "-W", "1", ip))
            val reader = BufferedReader(InputStreamReader(process.inputStream))

            // Stays 1000 when no line contains avg, so a host with no summary line is stored as
            // 1000.
            var time = 1000
            var line = ""
            while (reader.readLine()?.also { line = it } != null) {
                if (line.contains("avg")) {
                    // For the line rtt min/avg/max/mdev = 12.345/23.456/34.567/1.234 ms, the first
                    // slash at or after index 20 is at 29 and the next dot is at 32, so text is
                    // 23, the average without its fraction.
                    val startIndex = line.indexOf("/", 20)
                    val endIndex = line.indexOf(".", startIndex)
                    val text = line.substring(startIndex + 1, endIndex)
                    println("延迟:$ip------$text")
                    // Text that is not an integer throws NumberFormatException, and the catch
                    // below turns that into a delay of 1000.
                    time = text.toInt()
                }
            }
            if (connectTime == 0) {
                // Values above 1000 become 999, so 1500 is stored as 999, while exactly 1000 stays
                // 1000.
                AdConfig.nodeInfoList[index].delay = if (time > 1000) 999 else time
            }
        } catch (e: Exception) {
            e.printStackTrace()
            println("延迟:$ip------超时$e")
            // A failure stores 1000, but only when index still falls inside nodeInfoList.
            if (AdConfig.nodeInfoList.size > index) {
                if (connectTime == 0) {
                    AdConfig.nodeInfoList[index].delay = 1000
                }
            }
        } finally {
            // Ends the process and closes its streams, whether the ping was parsed or threw.
            process?.destroy()
        }
    }

    /**
     * Only queues the pings and returns; it neither waits nor clears isPinging, which the callback
     * in startConnectIfReady does.
     */
    fun pingAllNodes() {
        val serverNodeList = AdConfig.nodeInfoList
        if (serverNodeList != null && !serverNodeList.isEmpty()) {
            AdConfig.isPinging = true
            val size = AdConfig.nodeInfoList.size
            for (i in 0 until size) {
                val serverNodeItem = AdConfig.nodeInfoList[i]
                submitPing(serverNodeItem.nodeIp, i, 0, 0)
                // The flag is checked after the submit, so the node at i is still pinged when a
                // stop is requested.
                if (AdConfig.isStopPing) {
                    break
                }
            }
        }
    }


    /**
     * Uses the same submission loop as pingAllNodes but then blocks its thread until the pings
     * end, which is why startConnectIfReady runs it on ThreadPool.
     */
    fun pingAllAndRefresh() {
        val serverNodeList = AdConfig.nodeInfoList
        if (serverNodeList != null && !serverNodeList.isEmpty()) {
            AdConfig.isPinging = true
            val size = AdConfig.nodeInfoList.size
            for (i in 0 until size) {
                val serverNodeItem = AdConfig.nodeInfoList[i]
                submitPing(serverNodeItem.nodeIp, i, 0, 0)
                if (AdConfig.isStopPing) {
                    break
                }

            }
            // Busy-wait until every submitted ping has finished
            var pingFuturesDone = false
            while (!pingFuturesDone) {
                // all returns true on an empty list, and futures from earlier runs count too,
                // already done.
                pingFuturesDone = pingFutures.all { it.isDone }
            }
            // The new lists hold the same node objects, so both carry the delays just written;
            // only the speed list is reordered next.
            AdConfig.jiedianListWithDelayDefault = ArrayList(AdConfig.nodeInfoList)
            AdConfig.jiedianListWithDelaySpeed = ArrayList(AdConfig.nodeInfoList)
            sortByDelay()
            AdConfig.isPinging = false

            EventBus.getDefault().post(DelayRefreshEvent())
        }
    }


    /**
     * Sorts jiedianListWithDelaySpeed in place, lowest delay first. jiedianListWithDelayDefault keeps
     * the original node order.
     */
    fun sortByDelay() {
        val nodeList = AdConfig.jiedianListWithDelaySpeed

        if (nodeList == null || nodeList.isEmpty()) {
            return
        }

        // Collections.sort is stable, so nodes with equal delay keep their nodeInfoList order.
        Collections.sort(nodeList, DelayComparator())
    }


    fun initData() {
        if (AdConfig.nodeInfoList.isEmpty()) {
            return
        }

        startConnectIfReady()
    }

    @Synchronized
    fun onConnected() {
        val intent = Intent("update_connect_info_broadcast")
        intent.putExtra("connect_type", 0)
        activity.sendBroadcast(intent)
    }

    @Synchronized
    fun showReportOrJump(showAd: Boolean, activity: Activity?, position: AdConfig.AdPosition, startNewActivity: Boolean) {
        // The report screen starts from the stored Activity with request code 275, while the
        // interstitial below uses the activity argument, which may differ or be null.
        if (startNewActivity) {
            EventBus.getDefault().post(PageFinishEvent())
            this.activity.startActivityForResult(Intent(this.activity, ReportsActivity::class.java), 275)
        }
        if (showAd && activity != null) {
            InterstitialAdManager.getInstance().show(activity, position)
        }

    }

    fun updateServerInfo(city: String, description: String) {
        val notification = NotificationHelper.getInstance().createNotification(activity, city, description)
        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notifying again with the same ID replaces the earlier notification instead of adding
        // another one.
        val NOTIFY_ID = 100086
        notificationManager.notify(NOTIFY_ID, notification)
    }

    @Synchronized
    fun sendConnectStopBroadcast() {
        AdConfig.stopped = true
        val intent = Intent("connect_stop")
        activity.sendBroadcast(intent)
    }

    fun showConnectError(showType: Int) {
        try {
            EventBus.getDefault().post(PageFinishEvent())
            val intent = Intent(activity, ErrorActivity::class.java)
            intent.putExtra("extra_show_type", showType)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showBlockedDialog() {
        val dialog = DialogBuilder.dialog(activity).contentView(R.layout.be)
        dialog.cancelableOnTouchOutside(true)
        dialog.cancelableOnClickKeyBack(true)
        dialog.backgroundColorRes(R.color.dq)
        dialog.onDismissListener { dismissDialog(dialog) }
        dialog.onClick({ layer, v -> dismissDialogOnClick(dialog, layer, v) }, R.id.sp)
        dialog.show()
    }

    private fun dismissDialogOnClick(dialog: DialogLayer, layer: Layer, v: View) {
        dialog.dismiss()
    }

    private fun dismissDialog(dialog: DialogLayer) {
        dialog.dismiss()
    }

    // 更新UI时间
    fun updateFreeTime() {
        // LiveData.value may only be set on the main thread, so the update is posted there and
        // this method can be called from any thread.
        activity.runOnUiThread { postConnectTime() }
    }

    private fun postConnectTime() {
        connectTime.value = AdConfig.connectTime
    }

    /**
     * Pings all nodes only when no ping is running, no delay list exists yet and the app is
     * disconnected. On API 24+ the wait runs in a CompletableFuture callback. Older versions run
     * pingAllAndRefresh on ThreadPool.
     */
    @Synchronized
    fun startConnectIfReady() {
        if (AdConfig.isPinging) {
            return
        }
        val nodeList = AdConfig.jiedianListWithDelayDefault
        if (nodeList.isEmpty() && MarsApp.connectionState == ConnectState.DISCONNECTED) {
            // Clears any earlier stop request, so the loop in pingAllNodes walks all nodes.
            AdConfig.isStopPing = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val pingAllNodesTask = CompletableFuture.runAsync {
                    pingAllNodes()
                }

                // Runs after pingAllNodes returns or throws, on the thread that completed it, and
                // repeats the wait and list rebuild of pingAllAndRefresh.
                pingAllNodesTask.whenComplete { _, _ ->
                    // Busy-wait until every submitted ping has finished
                    var pingFuturesDone = false
                    while (!pingFuturesDone) {
                        pingFuturesDone = pingFutures.all { it.isDone }
                    }
                    AdConfig.jiedianListWithDelayDefault = ArrayList(AdConfig.nodeInfoList)
                    AdConfig.jiedianListWithDelaySpeed = ArrayList(AdConfig.nodeInfoList)
                    sortByDelay()
                    AdConfig.isPinging = false
                    EventBus.getDefault().post(DelayRefreshEvent())
                }

            } else {
                val pingAllNodesTask = Runnable {
                    pingAllAndRefresh()
                }
                ThreadPool.get(activity).execute(pingAllNodesTask)
            }
        }
    }

    fun resetConnectState(): MutableLiveData<ConnectState> {
        // Returns at once, and the value is set later on the UI thread, so a caller reading it
        // right away may see the previous state.
        activity.runOnUiThread { postConnectState() }
        return connectState
    }

    private fun postConnectState() {
        connectState.value = MarsApp.connectionState
    }

    class DownloadThreadFactory : ThreadFactory {
        val threadCounter = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            return Thread(r, "DownloadTask#" + threadCounter.getAndIncrement())
        }
    }

    class DelayComparator : Comparator<ServerBaseBean> {
        override fun compare(o1: ServerBaseBean?, o2: ServerBaseBean?): Int {
            if (o2 == null || o1 == null) {
                return 0
            }
            // Sorts ascending by delay: o1 at 30 and o2 at 50 give -1, so 30 comes first.
            return if (o2.delay > o1.delay) {
                -1
            } else if (o2.delay < o1.delay) {
                1
            } else {
                0
            }
        }

    }
}
