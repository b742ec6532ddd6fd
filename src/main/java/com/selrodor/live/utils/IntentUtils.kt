/*
 * Builds Intents for viewing URLs, sending SMS or email, and opening a map location. Every builder
 * except mapIntent wraps its Intent in a chooser titled chooserTitle. smsOrMailtoIntent inspects
 * the URI scheme and hands off to smsIntent, emailIntent or viewUrlIntent.
 */
package com.selrodor.live.utils

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import kotlin.jvm.JvmStatic

object IntentUtils {

    @JvmStatic
    fun viewUrlIntent(url: String, chooserTitle: String?): Intent {
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        return Intent.createChooser(viewIntent, chooserTitle)
    }

    @JvmStatic
    fun smsOrMailtoIntent(url: String, chooserTitle: String?): Intent? {
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        if (scheme == "sms") {
            val schemeSpecific = uri.host ?: return null
            val elements = schemeSpecific.split("&")
            Log.d("boom", elements.toString())
            return smsIntent(
                elements[0],
                if (elements.size > 1) elements[1].replace("body=", "") else null,
                chooserTitle
            )
        } else if (scheme == "mailto") {
            // A mailto URI with neither a "to" query parameter nor an address yields null.
            val params = if (uri.isOpaque) Uri.parse("mailto:///?" + uri.encodedSchemeSpecificPart.substringAfter('?', "")) else uri
            val to = params.getQueryParameter("to")
                ?: Uri.decode(uri.encodedSchemeSpecificPart.substringBefore('?')).takeIf { uri.isOpaque && it.isNotEmpty() }
                ?: return null
            val subject = params.getQueryParameter("subject")
            return emailIntent(to, subject, chooserTitle)
        }
        // Any other scheme falls back to a plain view chooser.
        return viewUrlIntent(url, chooserTitle)
    }

    /**
     * For lat 1.5, lng 2.0 and query "Cafe" the URI is "geo:0,0?q=1.5,2.0(Cafe)", and the label is
     * URI-encoded. No chooser is added, so the system picks the handler.
     */
    @JvmStatic
    fun mapIntent(latitude: Double, longitude: Double, query: String?, chooserTitle: String?): Intent {
        val gmmIntentUri = Uri.parse("geo:" + "0,0?q=" + latitude + "," + longitude + (if (!TextUtils.isEmpty(query)) "(" + Uri.encode(query) + ")" else ""))
        return Intent(Intent.ACTION_VIEW, gmmIntentUri)
    }

    /**
     * EXTRA_EMAIL is given as an array because the platform reads recipients as a String array.
     */
    @JvmStatic
    fun emailIntent(email: String, subject: String?, chooserTitle: String?): Intent {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        return Intent.createChooser(emailIntent, chooserTitle)
    }

    @JvmStatic
    fun smsIntent(phone: String, smsBody: String?, chooserTitle: String?): Intent {
        val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
        smsIntent.putExtra("sms_body", smsBody)
        return Intent.createChooser(smsIntent, chooserTitle)
    }
}
