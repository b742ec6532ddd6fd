/*
 * Builds instruction pages, FAQs and the theme color, using defaults bundled in app resources when
 * server data is missing. Default instructions and FAQs are read from parallel resource arrays,
 * with each position forming one item. All text, remote or default, then goes through
 * applyAppNameTemplates, which turns placeholder strings and format specifiers into the app name
 * from resources.
 */
package com.selrodor.live.utils.audio

import android.content.Context
import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUEFaq
import com.selrodor.live.model.CUEInstruction

object ContentBuilder {

    @JvmStatic
    fun getThemeColor(context: Context, data: CUEData?): Int {
        return if (data == null) {
            context.resources.getColor(R.color.cue_primary_color)
        } else {
            data.clientThemeColor ?: context.resources.getColor(R.color.cue_primary_color)
        }
    }

    private fun loadDefaultInstructions(context: Context): Array<CUEInstruction> {
        val resources = context.resources
        val appName = resources.getString(R.string.cue_app_name)

        val titles = resources.getStringArray(R.array.cue_instructions_titles)
        val subtitles = resources.getStringArray(R.array.cue_instructions_subtitles)
        val images = resources.obtainTypedArray(R.array.cue_instructions_images)

        // The title, subtitle and image arrays are read by index in parallel, so they must all
        // have the same length. Any mismatch throws IllegalStateException instead of building
        // partial items.
        if (titles.size != subtitles.size || images.length() != titles.size) {
            throw IllegalStateException("Instructions titles number doesn't match subtitles number")
        }

        val result = mutableListOf<CUEInstruction>()
        for (i in titles.indices) {
            val title = String.format(titles[i], appName)
            val subtitle = String.format(subtitles[i], appName)
            // A missing image entry yields resource id 0.
            val drawable = images.getResourceId(i, 0)
            result.add(CUEInstruction(title, subtitle, drawable))
        }

        images.recycle() // Recycle TypedArray to free resources
        return result.toTypedArray()
    }

    /**
     * The result always has exactly as many entries as remoteInstructions and keeps each remote
     * image. A null remote title or subtitle is replaced only by the default at the same index.
     * For example, with five remote entries and three defaults, a null title at index 4 stays
     * null.
     */
    fun localizeInstructions(context: Context, remoteInstructions: Array<CUEInstruction>): Array<CUEInstruction> {
        val localeInstructions = loadDefaultInstructions(context)

        val resources = context.resources
        val appName = resources.getString(R.string.cue_app_name)

        // Placeholder texts that are replaced by the local app name
        val appNameTemplates = resources.getStringArray(R.array.cue_app_name_templates)

        val result = mutableListOf<CUEInstruction>()
        for (i in remoteInstructions.indices) {
            // One entry per remote instruction; a local default exists only for the indexes
            // covered by the bundled list.
            val remote = remoteInstructions[i]
            val title = remote.title ?: localeInstructions.getOrNull(i)?.title
            val modifiedTitle = applyAppNameTemplates(title, appName, appNameTemplates)

            val subtitle = remote.subtitle ?: localeInstructions.getOrNull(i)?.subtitle
            val modifiedSubtitle = applyAppNameTemplates(subtitle, appName, appNameTemplates)

            result.add(CUEInstruction(modifiedTitle, modifiedSubtitle, remote.image))

        }

        return result.toTypedArray()
    }

    @JvmStatic
    fun localizeFaqs(context: Context, faqs: Array<CUEFaq>?): Array<CUEFaq> {
        // Only a null argument loads the defaults. An empty array gives an empty result.
        val source = faqs ?: loadDefaultFaqs(context)

        val resources = context.resources
        val appName = resources.getString(R.string.cue_app_name)
        val appNameTemplates = resources.getStringArray(R.array.cue_app_name_templates)

        return Array(source.size) { i ->
            val title = applyAppNameTemplates(
                template = source[i].title,
                appName = appName,
                appNameTemplates = appNameTemplates
            )

            val body = applyAppNameTemplates(
                template = source[i].body,
                appName = appName,
                appNameTemplates = appNameTemplates
            )

            CUEFaq(title, body)
        }
    }

    private fun loadDefaultFaqs(context: Context): Array<CUEFaq> {
        val resources = context.resources
        val appName = resources.getString(R.string.cue_app_name)

        val titles = resources.getStringArray(R.array.cue_help_titles)
        val bodies = resources.getStringArray(R.array.cue_help_bodies)

        if (titles.size != bodies.size) {
            throw IllegalStateException("FAQ titles number doesn't match answers number")
        }

        val defaultFaqItems = mutableListOf<CUEFaq>()
        for (i in titles.indices) {
            val title = String.format(titles[i], appName)
            val body = String.format(bodies[i], appName)
            defaultFaqItems.add(CUEFaq(title, body))
        }

        return defaultFaqItems.toTypedArray()
    }

    @Suppress("IfThenToSafeAccess")
    private fun applyAppNameTemplates(
        template: String?,
        appName: String,
        appNameTemplates: Array<String>
    ): String? {
        // Null text is passed through as null, so a missing field stays missing.
        if (template == null) return null

        var result: String = template
        // Templates are replaced in array order. If an earlier entry is contained in a later one,
        // replacing it first changes what the later one can match.
        for (appNameTemplate in appNameTemplates) {
            result = result.replace(appNameTemplate, appName)
        }
        // Templates are replaced first, then any format specifiers left in the text are filled
        // with the app name. Text that is not a valid format string is returned as it is.
        return try {
            String.format(result, appName)
        } catch (e: java.util.IllegalFormatException) {
            result
        }
    }
}
