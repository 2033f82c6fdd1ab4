/*
 * Shows the proxy server list, measures each server's delay with the system ping command, sorts by
 * that delay and saves the server the user picks. onCreate reads the run_speed_test extra,
 * setupViews wires the adapter and buttons, and showNodesOrSync either shows the AdConfig lists or
 * fetches them first. A speed test goes requestSpeedTest, then startSpeedTest, then one pingHost
 * per node on a 40-thread pool; each ping writes its delay into AdConfig.nodeInfoList, and when
 * all are done the results are copied into two AdConfig lists and shown by sortMode. The testing
 * flag blocks sorting and new tests while a run is in progress. Tapping a node writes it to an
 * MMKV store, posts ConnectEvent and closes the page.
 */
package com.drasano.marsproxy.app.selectproxy

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.R
import com.drasano.marsproxy.app.base.BaseActivity
import com.drasano.marsproxy.bean.ServerBaseBean
import com.tencent.mmkv.MMKV
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer
import unnamed.ActivitySelectBinding
import unnamed.AdConfig
import unnamed.ConnectEvent
import unnamed.ConnectState
import unnamed.InterstitialAdManager
import unnamed.PageFinishEvent
import unnamed.ProxyConnectManager
import unnamed.MarsLog
import unnamed.DialogBuilder
import unnamed.ServerListCallback

class SelectActivity : BaseActivity() {

    /**
     * Null until showNodeList first runs, and while null, item taps do nothing because connectNode
     * ignores a null or empty list; when set, its positions match what the adapter shows.
     */
    var serverList: List<ServerBaseBean>? = null

    companion object {
        /**
         * Kept in the companion, so the chosen order outlives this instance and a later opening of
         * the screen shows the same list in showCachedNodes.
         */
        var sortMode: SortMode = SortMode.DEFAULT
    }

    // Private boolean flags
    private var saveSucceeded = false
    /**
     * True from startSpeedTest until its coroutine sees every ping finish; requestSpeedTest,
     * onSortClick and sortByDelay return at once while it is set.
     */
    private var testing = false
    /**
     * Set when sortByDelay had to start a test; the finished test then switches sortMode to SORTED
     * and clears it.
     */
    private var speedSorted = false
    /**
     * When a cached list is shown and this is set, message 275 starts a test one second later.
     */
    private var runSpeedTest = false
    /**
     * Checked after each ping is submitted, so a cancel stops further submissions while pings
     * already queued still run.
     */
    private var testCancelled = false

    // Private final collections
    private val pingFutures: MutableList<Future<*>> = mutableListOf()

    // Private mutable
    private var pingExecutor: ExecutorService = createPingExecutor()

    // 274 ends the speed-test timeout, 275 restarts the speed test
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Nothing else happens at the ten-second mark; testing is cleared only by
                // startSpeedTest's coroutine.
                274 -> removeMessages(274)
                275 -> {
                    removeMessages(275)
                    // Passing true makes a connected state open the disconnect dialog again and
                    // otherwise shows the loading bar.
                    requestSpeedTest(true)
                }
            }
        }
    }

    // Private lateinit
    private lateinit var binding: ActivitySelectBinding

    // Private nullable
    private var serverAdapter: ServerListAdapter? = null

    override fun initBinding() {
        binding = ActivitySelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onBackPressed() {
        // No interstitial while a connection is being made, but the page closes either way.
        if (MarsApp.connectionState !== ConnectState.CONNECTING) {
            InterstitialAdManager.getInstance().show(this, AdConfig.AdPosition.BACKAD)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        runSpeedTest = intent.getBooleanExtra("run_speed_test", false)

        setupViews()
        // Runs after setupViews so the binding and adapter exist before node lists are pushed into
        // them.
        showNodesOrSync()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Drops pending 274 and 275 messages so no speed test starts after the page is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: PageFinishEvent?) {
    }

    fun onCloseClick(view: View?) {
        if (MarsApp.connectionState !== ConnectState.CONNECTING) {
            InterstitialAdManager.getInstance().show(this, AdConfig.AdPosition.BACKAD)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        runSpeedTest = intent.getBooleanExtra("run_speed_test", false)
    }

    fun onDialogDismiss(dialog: DialogLayer, layer: Layer?) {
        dialog.dismiss()
    }

    fun onSpeedTestClick(view: View?) {
        requestSpeedTest(true)
    }

    fun onDialogConfirm(dialog: DialogLayer, layer: Layer?, view: View?) {
        dialog.dismiss()
        // Sends the stop action as a broadcast, then shows the loading bar while the delayed retry
        // waits.
        sendBroadcast(Intent("home_broadcast_stop"))
        showLoadingBar()
        // Message 275 calls requestSpeedTest(true) after 1.5 s. If the state is still CONNECTED by
        // then, this dialog opens again.
        handler.sendEmptyMessageDelayed(275, 1500L)
    }

    private fun startPing(ip: String, index: Int) {
        // The future is kept so startSpeedTest can wait until every ping has finished.
        val future = pingExecutor.submit(Runnable { pingHost(ip, index) })
        pingFutures.add(future)
    }

    fun onCancelClick(view: View?) {
        showServerListView()
        testCancelled = true
    }

    fun onItemClick(view: View?, index: Int) {
        // The guard checks AdConfig.nodeInfoList, while connectNode separately checks the filtered
        // serverList.
        if (!AdConfig.nodeInfoList.isNullOrEmpty()) {
            connectNode(serverList, index)
        }
    }

    /**
     * Threads are named DownloadTask#1, #2 and so on; the counter belongs to each factory, so a
     * new executor starts again at 1.
     */
    class DownloadThreadFactory : ThreadFactory {
        private val threadCount = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            return Thread(r, "DownloadTask#" + this.threadCount.getAndIncrement())
        }
    }

    internal fun showCachedNodes() {
        // Shows the stored list that matches sortMode; for example SORTED with an empty speed list
        // falls through to the raw nodeInfoList and a test without dialog or loading bar.
        if (!AdConfig.jiedianListWithDelayDefault.isNullOrEmpty() && sortMode === SortMode.DEFAULT) {
            updateNodeList(AdConfig.jiedianListWithDelayDefault)
            if (runSpeedTest) {
                handler.sendEmptyMessageDelayed(275, 1000L)
            }
            return
        }
        if (!AdConfig.jiedianListWithDelaySpeed.isNullOrEmpty() && sortMode === SortMode.SORTED) {
            updateNodeList(AdConfig.jiedianListWithDelaySpeed)
            if (runSpeedTest) {
                handler.sendEmptyMessageDelayed(275, 1000L)
            }
            return
        }
        updateNodeList(AdConfig.nodeInfoList)
        // With false, nothing is shown when connected, so the raw list stays until the user taps
        // the speed test button.
        requestSpeedTest(false)
    }

    /**
     * Runs on a pool thread and reports only by writing the delay of AdConfig.nodeInfoList at
     * index.
     */
    internal fun pingHost(ip: String, index: Int) {
        var process: Process? = null
        try {
            // Execute ping command
            require(!ip.startsWith("-")) { "Invalid host: $ip" }
            // Four probes, 0.2 s apart, each waiting at most 1 s for its reply.
            process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "4", "-i", "0.2", "-W", "1", ip))

            // Read output stream
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            var line = reader.readLine()
            // Stays 1000 when no output line contains "avg", as when no reply arrives.
            var delay = 1000

            // Parse ping result (avgStr)
            while (line != null) {
                if (line.contains("avg")) {
                    // For "rtt min/avg/max/mdev = 12.345/23.456/34.567/1.234 ms" the slash at or
                    // after position 20 is at 29 and the next dot at 32, so avgStr is "23" and the
                    // delay 23 ms.
                    val startIndex = line.indexOf("/", 20)
                    val endIndex = line.indexOf(".", startIndex)
                    val avgStr = line.substring(startIndex + 1, endIndex)
                    delay = Integer.parseInt(avgStr)
                }
                line = reader.readLine()
            }

            // Measured delays over 1000 become 999, so 1000 is left to mark a failed ping.
            val cappedDelay = if (delay > 1000) 999 else delay
            AdConfig.nodeInfoList[index].delay = cappedDelay

        } catch (e: Exception) {
            // 异常情况设置延迟为1000
            e.printStackTrace()
            // The bounds check keeps a short list from throwing again inside the catch.
            if (AdConfig.nodeInfoList.size > index) {
                AdConfig.nodeInfoList[index].delay = 1000
            }
        } finally {
            // Ends the process and closes its streams, whether the ping was parsed or threw.
            process?.destroy()
        }
    }

    /**
     * Switches between the two stored lists; if the list for the other mode is empty, sortByDelay
     * sorts or starts a test instead.
     */
    fun onSortClick(view: View?) {
        if (testing) {
            return
        }

        when {
            !AdConfig.jiedianListWithDelaySpeed.isNullOrEmpty() && sortMode === SortMode.DEFAULT -> {
                sortMode = SortMode.SORTED
                updateNodeList(AdConfig.jiedianListWithDelaySpeed)
            }
            !AdConfig.jiedianListWithDelayDefault.isNullOrEmpty() && sortMode === SortMode.SORTED -> {
                sortMode = SortMode.DEFAULT
                updateNodeList(AdConfig.jiedianListWithDelayDefault)
            }
            else -> sortByDelay()
        }
    }

    /**
     * For delays 30 and 120 this gives -90, so the 30 ms node comes first.
     */
    internal fun compareByDelay(first: ServerBaseBean, second: ServerBaseBean): Int {
        // The result is negative when first has the smaller delay, which gives ascending order.
        return first.delay - second.delay
    }

    internal fun onDialogCancelClick(dialog: DialogLayer, layer: Layer?, view: View?) {
        dialog.dismiss()
        showServerListView()
    }

    /**
     * Tapping sp confirms, tapping il cancels, and dismissal by outside touch or back only closes
     * the dialog.
     */
    internal fun showDisconnectFirstDialog() {
        val anyLayerDialog = DialogBuilder.dialog(this).contentView(R.layout.bg)
        anyLayerDialog.cancelableOnTouchOutside(true)
        anyLayerDialog.cancelableOnClickKeyBack(true)
        anyLayerDialog.backgroundColorRes(R.color.dq)
        anyLayerDialog.onDismissListener { layer -> onDialogDismiss(anyLayerDialog, layer) }
        anyLayerDialog.onClick({ layer, view -> onDialogConfirm(anyLayerDialog, layer, view) }, R.id.sp)
        anyLayerDialog.onClick({ layer, view -> onDialogCancelClick(anyLayerDialog, layer, view) }, R.id.il)
        anyLayerDialog.show()
    }

    /**
     * Ends the loading state shown by showLoadingBar and brings back the speed test button.
     */
    internal fun showServerListView() {
        binding.loadingView.visibility = View.GONE
        binding.speedTestButton.visibility = View.VISIBLE
    }

    /**
     * The list passed to onSuccess is not used; showCachedNodes reads the AdConfig lists instead.
     */
    internal fun syncPeerInfo() {
        binding.listProgress.visibility = View.VISIBLE
        ProxyConnectManager.getInstance().fetchVpsConfig(this, object : ServerListCallback {
            override fun onSuccess(list: List<ServerBaseBean>?) {
                MarsLog.logSilent("sycPeerInfo: onSuccess")
                showCachedNodes()
            }

            override fun onError() {
                MarsLog.logSilent("sycPeerInfo: onError")
                binding.listProgress.visibility = View.GONE
                Toast.makeText(MarsApp.appContext, getString(R.string.jl), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Filters before storing, so serverList and the adapter hold the same entries in the same
     * order.
     */
    internal fun showNodeList(list: List<ServerBaseBean>) {
        val filtered = filterNonVip(list)
        serverList = filtered
        serverAdapter?.setServers(filtered)
        serverAdapter?.notifyDataSetChanged()
    }

    /**
     * At most 40 pings run at once; the others wait in the queue, which has no bound, so a list of
     * any length is tested. Threads idle for a second end, so the pool holds none between speed tests.
     */
    private fun createPingExecutor(): ExecutorService {
        // Create custom thread factory
        val threadFactory = DownloadThreadFactory()
        // Queue for pending ping tasks
        val blockingQueue = LinkedBlockingQueue<Runnable>()
        // Create thread pool executor, set 40 threads
        pingExecutor = ThreadPoolExecutor(
            40,
            40,
            1L,
            TimeUnit.SECONDS,
            blockingQueue,
            threadFactory
        ).apply { allowCoreThreadTimeOut(true) }
        return pingExecutor
    }

    /**
     * Keeps only nodes whose isVip is exactly 0; any other value, such as 1, is dropped.
     */
    private fun filterNonVip(list: List<ServerBaseBean>): List<ServerBaseBean> {
        val result = ArrayList<ServerBaseBean>()

        for (next in list) {
            if (next.isVip == 0) {
                result.add(next)
            }
        }

        return result
    }

    /**
     * Sorts the speed list in place, ascending by delay, without refreshing the view; the sort is
     * stable, so nodes with equal delays keep their order.
     */
    internal fun sortByDelay() {
        if (testing) {
            return
        }
        if (!AdConfig.jiedianListWithDelaySpeed.isNullOrEmpty()) {
            AdConfig.jiedianListWithDelaySpeed.sortWith(Comparator { first, second ->
                compareByDelay(first, second)
            })
        } else if (!AdConfig.nodeInfoList.isNullOrEmpty()) {
            showLoadingBar()
            requestSpeedTest(true)
            // Read only when a test completes, so the result is then shown fastest first.
            speedSorted = true
        }

    }

    /**
     * A non-empty node list is shown at once; otherwise the lists are fetched first.
     */
    internal fun showNodesOrSync() {
        if (!AdConfig.nodeInfoList.isNullOrEmpty()) {
            showCachedNodes()
        } else {
            syncPeerInfo()
        }
    }

    /**
     * With no nodes there is nothing to test, and the page closes.
     */
    private fun startSpeedTest() {
        if (!AdConfig.nodeInfoList.isNullOrEmpty()) {
            testCancelled = false
            testing = true
            handler.sendEmptyMessageDelayed(274, 10000L)

            // The pings and the wait run on an IO thread in the activity's lifecycleScope, keeping
            // them off the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                for (i in AdConfig.nodeInfoList.indices) {
                    startPing(AdConfig.nodeInfoList[i].nodeIp, i)
                    if (testCancelled) {
                        break
                    }
                }

                // Loops until every recorded future reports done, whether it finished or threw.
                while (!pingFutures.all { it.isDone }) {
                    // spin-wait
                }

                testing = false
                // ArrayList copies the list but not its elements, so both lists hold the same node
                // objects as nodeInfoList, with the delays just written.
                AdConfig.jiedianListWithDelayDefault = ArrayList(AdConfig.nodeInfoList)
                AdConfig.jiedianListWithDelaySpeed = ArrayList(AdConfig.nodeInfoList)
                // Runs after testing is cleared because sortByDelay returns early while a test is
                // marked as running.
                sortByDelay()

                // The view changes must run on the main thread.
                withContext(Dispatchers.Main) {
                    // A sort tap that started this test asks for the fastest-first order.
                    if (speedSorted) sortMode = SortMode.SORTED
                    if (sortMode === SortMode.SORTED) {
                        speedSorted = false
                        updateNodeList(AdConfig.jiedianListWithDelaySpeed)
                    } else {
                        updateNodeList(AdConfig.jiedianListWithDelayDefault)
                    }

                    showServerListView()
                }
            }
        } else {
            finish()
        }

    }

    /**
     * showFeedback only controls visible feedback: the dialog when connected, the loading bar otherwise.
     * Nothing runs while a test is in progress, and no speed test starts while connected.
     */
    internal fun requestSpeedTest(showFeedback: Boolean) {
        if (testing) {
            return
        }
        if (MarsApp.connectionState === ConnectState.CONNECTED) {
            if (showFeedback) {
                showDisconnectFirstDialog()
            }
        } else {
            if (showFeedback) {
                showLoadingBar()
            }
            startSpeedTest()
        }
    }

    /**
     * While connected the choice goes to "connection_data_cache", otherwise to "connection_data";
     * an index out of range is caught and ends in the error toast.
     */
    private fun connectNode(serverList: List<ServerBaseBean>?, index: Int) {
        if (!serverList.isNullOrEmpty()) {
            try {
                val store: MMKV = if (MarsApp.connectionState == ConnectState.CONNECTED) {
                    MMKV.mmkvWithID(
                        "connection_data_cache"
                    )
                } else {
                    MMKV.mmkvWithID(
                        "connection_data"
                    )
                }

                val item = serverList[index]
                if (item != null) {
                    store.encode("id", item.id)
                    store.encode("city", item.getNodeName())
                    store.encode("image", item.enSimpleName)
                    store.encode("server_ip", item.nodeIp)
                    store.encode("ping", item.delay)
                    // This flag is reset only by the catch, so it stays true from an earlier
                    // successful save.
                    saveSucceeded = true
                }
            } catch (e: Exception) {
                saveSucceeded = false
            }

            if (saveSucceeded) {
                // The event is posted after the values are stored and before the page closes.
                EventBus.getDefault().post(ConnectEvent())
                if (MarsApp.connectionState === ConnectState.CONNECTED) {
                    InterstitialAdManager.getInstance()
                        .show(this, AdConfig.AdPosition.BACKAD)
                }

                finish()
            } else {
                Toast.makeText(
                    MarsApp.appContext,
                    getString(R.string.i6),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * The progress view is hidden even for an empty list, and an empty list leaves the shown
     * entries as they were.
     */
    internal fun updateNodeList(list: List<ServerBaseBean>) {
        binding.listProgress.visibility = View.GONE
        if (list.isEmpty()) {
            return
        }

        showNodeList(list)
    }

    private fun setupViews() {
        // The adapter starts with the unfiltered nodeInfoList, which showNodeList replaces with
        // the filtered default list when one exists.
        serverAdapter = ServerListAdapter(this, AdConfig.nodeInfoList).apply {
            setOnItemClickListener { view, index -> this@SelectActivity.onItemClick(view, index) }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = serverAdapter
        if (AdConfig.jiedianListWithDelayDefault.isNotEmpty()) {
            showNodeList(AdConfig.jiedianListWithDelayDefault)
        }
        binding.backButton.setOnClickListener { view -> onCloseClick(view) }
        binding.sortButton.setOnClickListener { view -> onSortClick(view) }
        // The speed test button is shown only when fully disconnected.
        if (MarsApp.connectionState === ConnectState.DISCONNECTED) {
            binding.speedTestButton.visibility = View.VISIBLE
        } else {
            binding.speedTestButton.visibility = View.GONE
        }
        binding.speedTestButton.setOnClickListener { view -> onSpeedTestClick(view) }
        binding.cancelButton.setOnClickListener { view -> onCancelClick(view) }
    }

    private fun showLoadingBar() {
        binding.loadingView.visibility = View.VISIBLE
    }

    /**
     * DEFAULT shows jiedianListWithDelayDefault in node order, and SORTED shows
     * jiedianListWithDelaySpeed in ascending delay.
     */
    enum class SortMode {
        DEFAULT,
        SORTED
    }
}
