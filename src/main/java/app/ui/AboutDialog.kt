/*
 * Shows the about dialog, with a left icon, a fixed version string and a build date formatted once
 * in the companion. The dialog replaces the link spans in the contact and location texts with
 * ActionLinkSpan. When clicked, that span ignores its stored URL and builds an intent from string
 * resources: either a browser view of the web address or a prefilled feedback email. If no app can
 * handle the intent, a message is shown instead.
 */
package app.ui

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.style.URLSpan
import android.view.View
import android.view.Window
import android.widget.TextView
import com.sellalix.tvstreams.AppUtils
import com.sellalix.tvstreams.MainActivity
import com.sellalix.tvstreams.R
import com.sellalix.tvstreams.TVStreamsApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AboutDialog(activity: MainActivity) : Dialog(activity) {

    init {
        // requestWindowFeature must run before setContentView or the platform throws, and the icon
        // drawable can only be set once the feature is requested.
        requestWindowFeature(Window.FEATURE_LEFT_ICON)
        setContentView(R.layout.about)
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.ic_launcher)
        setTitle("About")
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.about_version)!!.text = "5.10"
        findViewById<TextView>(R.id.about_date)!!.text = buildDate
        var s: Any = findViewById<TextView>(R.id.about_contact)!!.text
        // The cast requires the TextView to hold a SpannableString. Any other CharSequence type
        // throws ClassCastException.
        s = s as SpannableString
        // Each URLSpan is removed and an ActionLinkSpan is put over the same start and end range,
        // so clicks reach the custom onClick. The mode chooses the action.
        val us = s.getSpans(0, s.length, URLSpan::class.java)
        for (u in us) {
            val start = s.getSpanStart(u)
            val end = s.getSpanEnd(u)
            s.removeSpan(u)
            s.setSpan(ActionLinkSpan(u.url, LINK_MODE_CONTACT), start, end, 0)
        }
        s = findViewById<TextView>(R.id.about_location)!!.text
        s = s as SpannableString
        val us2 = s.getSpans(0, s.length, URLSpan::class.java)
        for (u in us2) {
            val start = s.getSpanStart(u)
            val end = s.getSpanEnd(u)
            s.removeSpan(u)
            s.setSpan(ActionLinkSpan(u.url, LINK_MODE_LOCATION), start, end, 0)
        }
    }

    inner class ActionLinkSpan(url: String, val mode: Int) : URLSpan(url) {
        override fun onClick(widget: View) {
            when (mode) {
                LINK_MODE_LOCATION -> {
                    val context = widget.context ?: return
                    val arg0 = context.getString(R.string.web_address)
                    val arg = context.getString(R.string.open_browser_title)
                    // fromParts takes the resource string as the scheme-specific part, so the URI
                    // is https: followed by that string.
                    val uri = Uri.fromParts("https", arg0, null)
                    
                    // Add flag to start an Activity outside of an Activity
                    val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    
                    try {
                        // If no activity can take the chooser intent, the catch shows a failure
                        // message through the application's base context, not the view's context.
                        context.startActivity(Intent.createChooser(intent, arg))
                    } catch (e: ActivityNotFoundException) {
                        val baseContext = TVStreamsApplication.instance.baseContext
                        AppUtils.showMessage(
                            0,
                            baseContext.resources.getText(R.string.epgrabber_contact_failed_message).toString()
                        )
                    }
                }

                LINK_MODE_CONTACT -> {
                    val context = widget.context ?: return
                    val arg0 = context.getString(R.string.feedback_email)
                    val arg1 = context.getString(R.string.feedback_subject)
                    // The four values fill the debug_log_link format in order: version, SDK level,
                    // manufacturer, model. For example, a device on SDK 33 supplies 33 as the
                    // second argument.
                    val args = arrayOfNulls<Any>(4)
                    args[0] = "5.10"
                    args[1] = Build.VERSION.SDK_INT
                    args[2] = Build.MANUFACTURER
                    args[3] = Build.MODEL
                    val arg2 = context.getString(R.string.debug_log_link, *args)
                    // The email body is the formatted link followed directly by the comment text,
                    // with no separator.
                    val arg3 = arg2 + context.getString(R.string.debug_log_comment)
                    val arg = context.getString(R.string.feedback_chooser_title)
                    
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                    // mailto links. The subject and body travel as extras.
                    val uri = Uri.fromParts("mailto", arg0, null)
                    val intent = Intent(Intent.ACTION_SENDTO, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(Intent.EXTRA_SUBJECT, arg1)
                    intent.putExtra(Intent.EXTRA_TEXT, arg3)
                    
                    try {
                        context.startActivity(Intent.createChooser(intent, arg))
                    } catch (e: ActivityNotFoundException) {
                        val baseContext = TVStreamsApplication.instance.baseContext
                        AppUtils.showMessage(
                            0,
                            baseContext.resources.getText(R.string.debug_log_mail_failed_message).toString()
                        )
                    }
                }
            }
        }
    }

    companion object {
        @JvmField
        val buildDate: String

        /**
         * Runs once when the companion loads. It formats a fixed epoch-millisecond value as day,
         * full month name and four-digit year in US English, using the device's default time zone.
         */
        init {
            val date = Date(1685037884709L)
            val format = SimpleDateFormat("dd MMMM yyyy", Locale.US)
            buildDate = format.format(date)
        }

        /**
         * Modes passed to ActionLinkSpan. Any other value makes onClick do nothing.
         */
        private const val LINK_MODE_CONTACT = 0x1
        private const val LINK_MODE_LOCATION = 0x2
    }
}
