/*
 * Runs a feedback screen where the user picks a category from a toggled panel, types a
 * description, may attach one gallery image, and sends it all as a JSON POST through a shared
 * Volley queue. The submitEnabled flag blocks repeat submissions and is restored on the failure
 * paths. sendFeedback adds the request, then registers a queue-wide finished listener that reacts
 * only to that exact request object and closes the screen. onDestroy removes that listener and
 * unregisters from EventBus. bindListeners reads binding, so initBinding must have run before it.
 */
package com.drasano.marsproxy.app.other

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.R
import com.drasano.marsproxy.app.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ActivityFeedbackBinding
import unnamed.ApiConfig
import unnamed.DeviceInfo
import unnamed.HeaderHelper
import unnamed.ImageUtils
import unnamed.JsonPostRequest
import unnamed.PageFinishEvent
import unnamed.VolleyRequests

/**
 * Acts as the text watcher and focus listener for contentInput, besides being the activity.
 */
class FeedBackActivity : BaseActivity(), TextWatcher, View.OnFocusChangeListener {

    private lateinit var binding: ActivityFeedbackBinding


    override fun initBinding() {
        binding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
    /**
     * The picked image comes back through onActivityResult under REQUEST_CODE_IMAGE.
     */
    fun pickImage() {
        val intent = Intent(Intent.ACTION_PICK).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivityForResult(intent, REQUEST_CODE_IMAGE)
    }

    /**
     * A null result returns before the preview or its container is touched.
     */
    fun showSelectedImage(data: Intent?) {
        data ?: return
        val imageUri = data.data
        binding.imagePreview.setImageURI(imageUri)
        binding.imageContainer.visibility = View.VISIBLE
    }

    /**
     * Null means no attachment. Only onActivityResult sets it, and clearImage resets it.
     */
    private var encodedImage: String? = null

    /**
     * With focus turned off, a tap on the category selector goes to togglePanel instead of opening
     * a keyboard. Each category button writes its text into the selector and hides the panel.
     */
    fun bindListeners() {
        binding.categorySelector.isFocusable = false
        binding.categorySelector.isFocusableInTouchMode = false
        binding.contentInput.addTextChangedListener(this)
        binding.contentInput.onFocusChangeListener = this
        binding.closeButton.setOnClickListener(this::onCloseClick)
        binding.categorySelector.setOnClickListener(this::togglePanel)
        binding.category5Button.setOnClickListener(this::onCannotConnectClick)
        binding.category4Button.setOnClickListener(this::onSlowSpeedClick)
        binding.category2Button.setOnClickListener(this::onDisconnectsOftenClick)
        binding.category3Button.setOnClickListener(this::onTooManyAdsClick)
        binding.category0Button.setOnClickListener(this::onOtherClick)
        binding.submitButton.setOnClickListener(this::onSubmitClick)
        binding.imagePreview.setOnClickListener(this::onPickImageClick)
        binding.imageContainer.setOnClickListener(this::clearImage)
    }


    /**
     * Any other request code, or a cancelled pick, gets only the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            data ?: return
            try {
                showSelectedImage(data)
                // The encoded image content is sent as "wallpaper". On failure the exception is
                // printed and the image is removed, so the preview never shows one that would not
                // be sent.
                encodedImage = ImageUtils.encodeToString(ImageUtils.getPathFromUri(this, data.data))
            } catch (e: Exception) {
                e.printStackTrace()
                clearImage(binding.imageContainer)
            }
        }
    }


    /**
     * The registration is paired with the unregister call in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        bindListeners()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: PageFinishEvent) {

    }

    // Hides the hint while the field has focus and restores it from the tag afterwards
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // The cast holds because this listener is set only on contentInput.
        val editText = v as EditText
        if (hasFocus) {
            editText.tag = editText.hint.toString()
            editText.hint = ""
        } else {
            editText.hint = editText.tag.toString()
        }
    }


    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }


    /**
     * Fires only for edits to contentInput. Trimming drops every char up to space, so "  \n"
     * counts as empty. Both fields must be non-blank to get the d1 background, otherwise d2 is
     * used; the text color is the same either way.
     */
    override fun afterTextChanged(s: Editable) {
        val content: String = binding.contentInput.text.toString().trim { it <= ' ' }
        val type: String = binding.categorySelector.text.toString().trim { it <= ' ' }
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(type)) {
            binding.submitButton.setBackgroundResource(R.drawable.d1)
            binding.submitButton.setTextColor(resources.getColor(R.color.bv))
        } else {
            binding.submitButton.setBackgroundResource(R.drawable.d2)
            binding.submitButton.setTextColor(resources.getColor(R.color.bv))
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }


    /**
     * The EventBus unregister balances the register call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The shared queue would otherwise keep this screen and call it for every later request.
        finishedListener?.let { VolleyRequests.get(this).requestQueue.removeRequestFinishedListener(it) }
    }


    /**
     * Each category handler sets the selector text from a string resource and collapses the panel
     * without changing the arrow icon.
     */
    private fun onOtherClick(view: View) {
        binding.categorySelector.setText(getString(R.string.j5))
        binding.categoryPanel.visibility = View.GONE
    }

    private fun onSlowSpeedClick(view: View) {
        binding.categorySelector.setText(getString(R.string.j1))
        binding.categoryPanel.visibility = View.GONE
    }

    private fun onDisconnectsOftenClick(view: View) {
        binding.categorySelector.setText(getString(R.string.j2))
        binding.categoryPanel.visibility = View.GONE
    }

    private fun onCannotConnectClick(view: View) {
        binding.categorySelector.setText(getString(R.string.j0))
        binding.categoryPanel.visibility = View.GONE
    }

    /**
     * Starts true. It is cleared when a submission starts and set again after a validation
     * failure, an error, or a finished request.
     */
    private var submitEnabled = true

    /**
     * For example, content "   " trims to empty, so a toast is shown, the flag is re-enabled and
     * nothing is sent. The email argument is always an empty string.
     */
    private fun onSubmitClick(view: View) {
        if (!submitEnabled) return
        submitEnabled = false
        val content: String = binding.contentInput.text.toString().trim { it <= ' ' }
        val type: String = binding.categorySelector.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(type)) {
            Toast.makeText(
                MarsApp.appContext, getString(R.string.ix),
                Toast.LENGTH_LONG
            ).show()
            submitEnabled = true
            return
        }
        sendFeedback(type, content, "")
    }

    private fun onTooManyAdsClick(view: View) {
        binding.categorySelector.setText(getString(R.string.j4))
        binding.categoryPanel.visibility = View.GONE
    }

    /**
     * A POST whose headers all come from HeaderHelper.getHead().
     */
    class FeedbackRequest(
        jsonBody: JSONObject,
        url: String,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : JsonPostRequest(Request.Method.POST, url, jsonBody, listener, errorListener) {

        override fun getHeaders(): Map<String, String> {
            return HeaderHelper.getHead()
        }
    }

    /**
     * Closing the screen is left to onRequestFinished, which runs after the response as well.
     */
    private fun onFeedbackResponse(response: JSONObject?) {
    }

    /**
     * Volley's finished listener also fires after errors, so onRequestFinished will still show the
     * toast and close the screen.
     */
    private fun onSubmitError(error: VolleyError?) {
        submitEnabled = true
    }

    /**
     * Builds the JSON body from a map. "wallpaper" is added only when an image was encoded, and
     * verCall is a resource string followed by "-2.0.0".
     */
    fun sendFeedback(
        rubric: String?,
        content: String?,
        stampEmail: String?
    ) {
        submitEnabled = false
        binding.loadingView.visibility = View.VISIBLE
        val params: MutableMap<String, String?> = HashMap()
        params["handsetId"] = ApiConfig.applianceId()
        params["stampEmail"] = stampEmail
        params["rubric"] = rubric
        params["catalog"] = content
        params["hardWareId"] = MarsApp.deviceId
        params["verCall"] = getString(R.string.a9) + "-2.0.0"
        if (encodedImage != null) {
            params["wallpaper"] = encodedImage!!
        }
        val jsonBody = JSONObject(params)
        val request = FeedbackRequest(jsonBody, DeviceInfo.getFeedbackUrl(),
            Response.Listener { response -> onFeedbackResponse(response) },
            Response.ErrorListener { error -> onSubmitError(error) }
        )

        // The request is queued before the listener is registered. Volley delivers finish
        // callbacks on the main thread, so the finish cannot be reported before registration
        // completes in this same call.
        VolleyRequests.get(this).add(request)
        // Closes the screen once this particular request has finished
        finishedListener = RequestQueue.RequestFinishedListener<Any> { req ->
            onRequestFinished(
                request,
                req
            )
        }
        VolleyRequests.get(this).requestQueue.addRequestFinishedListener(finishedListener)
    }

    /**
     * Holds the listener from the latest sendFeedback call so onDestroy can remove it from the
     * shared queue.
     */
    private var finishedListener: RequestQueue.RequestFinishedListener<Any>? = null

    /**
     * The queue reports every finished request, so the reference check (===) acts only on the one
     * sent from this screen.
     */
    private fun onRequestFinished(
        request: JsonPostRequest,
        req: Request<*>
    ) {
        if (request === req) {
            submitEnabled = true
            binding.loadingView.visibility = View.GONE
            Toast.makeText(this, getString(R.string.iz), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun onPickImageClick(view: View) {
        pickImage()
    }

    /**
     * Shared by the image-container click and the encoding failure path in onActivityResult.
     */
    private fun clearImage(v: View) {
        // Uri.EMPTY clears the preview, and dropping encodedImage keeps the image out of the next
        // submission.
        binding.imagePreview.setImageURI(Uri.EMPTY)
        encodedImage = null
        binding.imageContainer.visibility = View.GONE
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    companion object {
        /**
         * Private request code that onActivityResult matches for image picks.
         */
        private const val REQUEST_CODE_IMAGE = 0x101
    }

    /**
     * INVISIBLE is treated the same as GONE. Opening the panel shows arrow ey, and closing it
     * shows ex.
     */
    private fun togglePanel(view: View) {
        if (binding.categoryPanel.visibility == View.GONE || binding.categoryPanel.visibility == View.INVISIBLE) {
            binding.categoryPanel.visibility = View.VISIBLE
            binding.arrowIcon.setImageResource(R.drawable.ey)
        } else {
            binding.categoryPanel.visibility = View.GONE
            binding.arrowIcon.setImageResource(R.drawable.ex)
        }
    }
}
