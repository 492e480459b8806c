/*
 * Each contact category pairs a lowercase apiValue string with a display label.
 */
package com.melbelix.halalfinder.data

enum class ContactCategory(val apiValue: String, val label: String) {
    FEEDBACK("feedback", "Feedback"),
    CORRECTION("correction", "Correction"),
    BUG("bug", "Bug report"),
    OTHER("other", "Other"),
}
