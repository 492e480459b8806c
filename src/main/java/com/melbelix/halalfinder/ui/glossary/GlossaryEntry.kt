package com.melbelix.halalfinder.ui.glossary

/** A piece of plain-language help. [term] is the thing being explained; [definition] is its
 *  explanation. */
data class GlossaryEntry(
    val term: String,
    val definition: String,
)
