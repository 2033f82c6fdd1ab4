/*
 * Checks the feedback page reached from Home's feedback item. A category and non-blank text are
 * required before anything is sent. A full submission posts one JSON body with the category, text,
 * picked image and device details, then closes the page. The image arrives through a faked
 * ACTION_PICK result that points at a temporary copy of a png from the app's resources. The last
 * check reads Volley's private finished-listener list by reflection.
 */
package com.drasano.marsproxy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.android.volley.RequestQueue
import com.drasano.marsproxy.app.other.FeedBackActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.VolleyRequests
import java.io.File
import java.util.Base64

/** Native graphics: the picked image is decoded for its preview. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest : AppTest() {

    private fun openFeedback(): FeedBackActivity {
        val home = openHome()
        home.findViewById<View>(R.id.feedback_item).performClick()
        return follow(home, FeedBackActivity::class.java)
    }

    @Test
    fun categoryAndTextAreRequired() {
        val feedback = openFeedback()
        // With nothing chosen the page shows the ix toast; text of only spaces counts as empty and
        // gives the same toast.
        feedback.findViewById<View>(R.id.submit_button).performClick()
        assertEquals(app.getString(R.string.ix), latestToast())
        feedback.findViewById<View>(R.id.category_selector).performClick()
        feedback.findViewById<View>(R.id.category4_button).performClick()
        feedback.findViewById<EditText>(R.id.content_input).setText("   ")
        feedback.findViewById<View>(R.id.submit_button).performClick()
        assertEquals(app.getString(R.string.ix), latestToast())
        // 500 ms of clock lets any delayed send run, yet none reaches the server and the page
        // stays open.
        advance(500)
        assertTrue(server.requests("/feedback").isEmpty())
        assertFalse(feedback.isFinishing)
    }

    @Test
    fun submitPostsTheFeedbackWithThePickedImageAndCloses() {
        val feedback = openFeedback()
        feedback.findViewById<View>(R.id.category_selector).performClick()
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.category_panel).visibility)
        // Choosing a category hides the panel again.
        feedback.findViewById<View>(R.id.category2_button).performClick()
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.category_panel).visibility)
        feedback.findViewById<EditText>(R.id.content_input).setText("It drops every hour")

        feedback.findViewById<View>(R.id.image_preview).performClick()
        val pick = shadowOf(feedback).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The path is resolved from the working directory the tests run in.
        val png = File("src/main/res/mipmap-mdpi/a.png").readBytes()
        val image = File.createTempFile("shot", ".png").apply { writeBytes(png) }
        // The result's data is a file Uri to the temporary copy; the page decodes it for the
        // preview, so image_container becomes visible.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.image_container).visibility)

        feedback.findViewById<View>(R.id.submit_button).performClick()
        waitFor("the page to close") { feedback.isFinishing }
        assertEquals(app.getString(R.string.iz), latestToast())
        // In the body, rubric holds the label of the chosen category and catalog the text.
        // wallpaper holds the image bytes in standard Base64, hardWareId the device id, and
        // verCall the app name and version.
        val body = JSONObject(server.requests("/feedback").single().body())
        assertEquals(app.getString(R.string.j2), body.getString("rubric"))
        assertEquals("It drops every hour", body.getString("catalog"))
        assertEquals(Base64.getEncoder().encodeToString(png), body.getString("wallpaper"))
        assertEquals(MarsApp.deviceId, body.getString("hardWareId"))
        assertEquals("MarsProxy-2.0.0", body.getString("verCall"))
        // Destroying the closed page takes its finished-listener off the shared queue.
        val listeners = RequestQueue::class.java.getDeclaredField("mFinishedListeners").apply { isAccessible = true }
        // Listener count on the shared queue while the closed page still exists.
        val before = (listeners.get(VolleyRequests.get(app).requestQueue) as List<*>).size
        destroy(feedback)
        assertEquals(before - 1, (listeners.get(VolleyRequests.get(app).requestQueue) as List<*>).size)
    }
}
