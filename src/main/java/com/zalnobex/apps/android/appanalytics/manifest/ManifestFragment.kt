/*
 * Displays one section of a parsed manifest in a scrollable text view and lets the user search it,
 * ignoring case, forward and backward through the matches. onCreateView picks the section text
 * from the host activity's ManifestViewModel by fragment tag, and onResume puts it on screen.
 * searchNext and searchPrevious choose the range to scan from the last match offset, and
 * countOccurrences sets the total. highlightOccurrence colours the match and its line, updates the
 * "current/total" counter, posts a scroll and handles wrap-around after a miss. The search fields
 * carry state from one tap to the next.
 */
package com.zalnobex.apps.android.appanalytics.manifest

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import android.support.v4.app.Fragment

import com.zalnobex.apps.android.appanalytics.R
import com.zalnobex.apps.android.appanalytics.ViewIds

class ManifestFragment : Fragment() {
    /**
     * Taken from the host ManifestActivity in onCreateView; it holds the text of every manifest
     * section.
     */
    private lateinit var manifestViewModel: ManifestViewModel
    /**
     * Plain section text; every highlight and every reset rebuilds the display from it, so earlier
     * highlight spans are discarded.
     */
    private lateinit var text: String
    /**
     * Last query searched; it is compared ignoring case, so a change only in letter case still
     * counts as the same query and continues from the last match.
     */
    private var query: String = ""
    /**
     * Number of non-overlapping matches of the query, set by countOccurrences; it drives the
     * counter and the choice of how to react to a miss.
     */
    private var occurrenceCount: Int = 0
    /**
     * 1-based position of the highlighted match shown in the counter; 0 means nothing has been
     * matched yet for the current query.
     */
    private var currentIndex: Int = 0
    /**
     * Set by the first miss past the last match; the next miss then clears it and searches the
     * whole text again instead of only showing a toast.
     */
    private var searchWrapped: Boolean = false
    /**
     * Length of text cached in onCreateView; searches use textLength - 1 as the last index of
     * their inclusive range.
     */
    private var textLength: Int = 0
    /**
     * Absolute index in text where the last highlighted match starts; next searches from one past
     * it and previous up to one before it.
     */
    private var matchOffset: Int = 0
    private var searchStart: Int = 0

    /**
     * Static bridges that let code outside the class run the private search methods and set the
     * searchStart field.
     */
    companion object {
        @JvmStatic
        fun triggerSearchNext(fragment: ManifestFragment) {
            fragment.searchNext()
        }

        @JvmStatic
        fun triggerSearchPrevious(fragment: ManifestFragment) {
            fragment.searchPrevious()
        }

        @JvmStatic
        fun setSearchStart(fragment: ManifestFragment, searchStart: Int) {
            fragment.searchStart = searchStart
        }
    }

    /**
     * Finds one match of query in the inclusive range searchStart..searchEnd of text, ignoring
     * case: the first match going forward, the last going backward.
     */
    private fun highlightOccurrence(
        query: String,
        searchStart: Int,
        searchEnd: Int,
        isSearchForward: Boolean
    ) {
        // Disabled for the duration so a repeated tap can't start an overlapping search; they are
        // re-enabled at the end.
        setSearchButtonsEnabled(false)

        val qLength = query.length
        if (text.isEmpty())
            return // No info to search

        // Check for search bounds
        if (searchStart >= 0) {
            if (searchStart >= textLength || searchEnd < 0 || searchEnd >= textLength || searchStart >= searchEnd) {
                highlightOccurrence(query, 0, textLength - 1, isSearchForward) // Search entire text
                return
            }
        } else {
            highlightOccurrence(query, 0, textLength - 1, isSearchForward) // Search entire text
            return
        }

        var matchedIndex: Int
        val spanText = SpannableString(text)

        // Indices found in the substring are relative to searchStart and are made absolute further
        // down.
        matchedIndex = if (isSearchForward) // Search forward
            text.substring(searchStart, searchEnd + 1).indexOf(query, 0, true)
        else // Search backward/previous
            text.substring(searchStart, searchEnd + 1).lastIndexOf(query, searchEnd, true)

        if (matchedIndex != -1) { // Found substring/occurrence
            // The counter wraps. With 3 matches, forward from 3 gives 1 and backward from 1 gives
            // 3. A new query starts at 0, so its first forward hit shows 1 and its first backward
            // hit shows 3.
            if (isSearchForward) {
                currentIndex =
                    if (currentIndex + 1 > occurrenceCount) 1 else currentIndex + 1 // Increment matched occurrence index
            } else {
                currentIndex =
                    if (currentIndex - 1 < 1) occurrenceCount else currentIndex - 1 // Decrement matched occurrence index
            }
            matchedIndex += searchStart
            matchOffset = matchedIndex

            val manifestTextView = view!!.findViewById<TextView>(ViewIds.manifest_textview)
            // The text view holds the same characters as text, so the absolute offset maps
            // straight to a line of its current layout.
            val matchedLineNumber = manifestTextView.layout.getLineForOffset(matchedIndex)

            val lineStart = manifestTextView.layout.getLineStart(matchedLineNumber)
            val lineEnd = manifestTextView.layout.getLineEnd(matchedLineNumber)

            // The match is drawn red and its whole line on a light grey background; both spans go
            // on a fresh copy of text, which replaces any earlier highlight.
            spanText.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF0000")),
                matchedIndex,
                matchedIndex + qLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spanText.setSpan(
                BackgroundColorSpan(Color.parseColor("#DDDDDD")),
                lineStart,
                lineEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            manifestTextView.text = spanText

            val manifestScrollView =
                view!!.findViewById<ScrollView>(ViewIds.manifest_vertical_scrollview)
            // ScrollToLineRunnable receives the matched line number and is run 500 ms later
            // through the scroll view.
            manifestScrollView.postDelayed(
                ScrollToLineRunnable(this, matchedLineNumber),
                500L
            )

            val countTextView = view!!.findViewById<TextView>(ViewIds.count_textview)
            // For example "2/5" for the second of five matches.
            countTextView.text = "$currentIndex/$occurrenceCount"
        } else { // Did not find occurrence (toast)
            // With several matches, the first miss only shows a toast and sets searchWrapped. The
            // next miss clears it and searches the whole text again, landing on the first match
            // going forward or on the last going backward.
            if (occurrenceCount > 0) {
                if (occurrenceCount != 1) {
                    if (searchWrapped) { // For a search string with multiple occurrences if searched every occurrence
                        searchWrapped = false
                        this.searchStart = 0
                        highlightOccurrence(query, 0, textLength - 1, isSearchForward)
                    } else { // If searched entire text at least once
                        searchWrapped = true
                        Toast.makeText(context, "No more occurrences found", Toast.LENGTH_LONG)
                            .show()
                    }
                } else { // For a search string with only one occurrence
                    Toast.makeText(context, "No more occurrences found", Toast.LENGTH_LONG).show()
                }
            } else { // For a search string with no occurrence
                searchWrapped = false
                Toast.makeText(context, "No occurrences found", Toast.LENGTH_LONG).show()
            }
        }

        setSearchButtonsEnabled(true)
    }

    /**
     * Counts non-overlapping matches, ignoring case, by splitting the trimmed displayed text on
     * query: "abcab" split on "ab" gives "", "c", "", so the count is 3 - 1 = 2.
     */
    private fun countOccurrences(query: String) {
        val manifestTextView = view!!.findViewById<TextView>(ViewIds.manifest_textview)
        val text = manifestTextView.text
        occurrenceCount = text.trim().split(query, ignoreCase = true).size - 1
        if (occurrenceCount == 0) { // Reset textview to original text if query is not found
            resetHighlight()
        }
    }

    /**
     * Puts back the plain text, sets currentIndex to 0 and shows "0/0".
     */
    private fun resetHighlight() {
        val manifestTextView = view!!.findViewById<TextView>(ViewIds.manifest_textview)
        manifestTextView.text = text
        currentIndex = 0
        val countTextView = view!!.findViewById<TextView>(ViewIds.count_textview)
        countTextView.text = "0/0"
    }

    /**
     * Continues the stored query from one past the last match. A different query instead resets
     * the counter, recounts and searches from the start of text. Search exceptions are logged.
     */
    private fun searchNext() {
        val searchEditText = view!!.findViewById<EditText>(ViewIds.search_edittext)
        val query = searchEditText.text.toString() // Searched string
        if (query.isNotBlank()) {
            if (query.equals(
                    this@ManifestFragment.query,
                    ignoreCase = true
                )
            ) { // Same query detected
                try {
                    // Find next occurrence
                    highlightOccurrence(query, matchOffset + 1, textLength - 1, true)
                } catch (e: Exception) {
                    Log.e("debug-log", "Exception while finding next occurrence", e)
                }
            } else { // New query detected
                this@ManifestFragment.query = query
                currentIndex = 0
                var searchStart = 0
                var searchEnd: Int
                countOccurrences(query)
                // A new query never starts in the wrapped state.
                searchWrapped = false
                try {
                    searchEnd = textLength - 1
                    highlightOccurrence(query, searchStart, searchEnd, true)
                } catch (e: Exception) {
                    Log.e("debug-log", "Exception while finding occurrences")
                }
            }
        } else { // Search query is blank
            // Clearing the stored query means the next non-blank query is treated as new.
            this@ManifestFragment.query = ""
            Toast.makeText(context, "Please enter non-empty search query", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Mirror of searchNext going backward. The same query scans from 0 to one before the last
     * match, and a new query starts at the last match in text.
     */
    private fun searchPrevious() {
        val searchEditText = view!!.findViewById<EditText>(ViewIds.search_edittext)
        val query = searchEditText.text.toString() // Searched string
        if (query.isNotBlank()) {
            if (query.equals(
                    this@ManifestFragment.query,
                    ignoreCase = true
                )
            ) { // Same query detected
                val searchStart: Int
                val searchEnd: Int
                try {
                    searchStart = 0
                    searchEnd = matchOffset - 1
                    highlightOccurrence(query, searchStart, searchEnd, false)
                } catch (e: Exception) {
                    Log.e("debug-log", "Exception while finding previous occurrence")
                }
            } else { // New query detected
                this@ManifestFragment.query = query
                currentIndex = 0
                val searchStart: Int
                var searchEnd: Int
                countOccurrences(query)
                searchWrapped = false
                try {
                    searchStart = 0
                    searchEnd = textLength - 1
                    highlightOccurrence(query, searchStart, searchEnd, false)
                } catch (e: Exception) {
                    Log.e("debug-log", "Exception while finding occurrence")
                }
            }
        } else { // Search query is blank
            this@ManifestFragment.query = ""
            Toast.makeText(context, "Please enter non-empty search query", Toast.LENGTH_LONG).show()
        }
    }

    private fun setSearchButtonsEnabled(enabled: Boolean) {
        view!!.findViewById<ImageView>(ViewIds.search_action).isEnabled = enabled
        view!!.findViewById<ImageView>(ViewIds.next_action).isEnabled = enabled
        view!!.findViewById<ImageView>(ViewIds.prev_action).isEnabled = enabled
    }

    /**
     * Reapplies the plain text each time the fragment resumes, dropping any highlight; this is
     * also where the text first reaches the screen.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<TextView>(ViewIds.manifest_textview).text = text
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        manifestViewModel = (activity as ManifestActivity).manifestViewModel

        // The first branch whose tag string appears in the fragment tag wins, so the order decides
        // if one tag string contains another; an unknown tag gets an error message as its text.
        this.text = when {
            tag!!.contains(ManifestActivity.completeTag()) -> manifestViewModel.manifestText
            tag!!.contains(ManifestActivity.receiversTag()) -> manifestViewModel.receiversText
            tag!!.contains(ManifestActivity.servicesTag()) -> manifestViewModel.servicesText
            tag!!.contains(ManifestActivity.activitiesTag()) -> manifestViewModel.activitiesText
            tag!!.contains(ManifestActivity.metadataTag()) -> manifestViewModel.metaDataText
            tag!!.contains(ManifestActivity.installReceiversTag()) -> manifestViewModel.installReceiversText
            else -> "\n\nError loading manifest data\n\n"
        }
        // Search state is reset so each newly created view starts with no query and no match.
        textLength = this.text.length
        occurrenceCount = 0
        currentIndex = 0
        searchWrapped = false
        matchOffset = 0
        query = ""
        searchStart = 0
        return inflater.inflate(R.layout.fragment_manifest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Search buttons get listeners only when there is text. Blank text is swapped for a "No
        // data" placeholder, which onResume then shows, and the buttons stay without listeners.
        if (text.isNotBlank()) {
            view.findViewById<ImageView>(ViewIds.search_action)
                .setOnClickListener(ManifestFragmentSearchClickListener(this))
            view.findViewById<ImageView>(ViewIds.next_action)
                .setOnClickListener(ManifestFragmentNextClickListener(this))
            view.findViewById<ImageView>(ViewIds.prev_action)
                .setOnClickListener(ManifestFragmentPreviousClickListener(this))
        } else {
            text = "\n\n\tNo data\n\n"
        }
    }

}
