package com.melbelix.halalfinder.profile

import com.melbelix.halalfinder.data.ContactCategory

/** State for the Contact (feedback) screen ([ContactViewModel]). */
data class ContactUiState(
    /** Contact email; pre-filled when one is supplied, else blank and editable. */
    val email: String = "",
    /** Selected feedback category. */
    val category: ContactCategory = ContactCategory.FEEDBACK,
    /** The message body. */
    val message: String = "",
    /** True while the send request is in flight. */
    val isSending: Boolean = false,
    /** A human-readable error from the last send attempt, or null. */
    val error: String? = null,
    /** True after the server accepted the message. */
    val sent: Boolean = false,
) {
    /**
     * Send is enabled only once an email and a non-empty message are present, within the
     * length cap, and while not already sending.
     */
    val canSend: Boolean
        get() = email.isNotBlank() && message.isNotBlank() && message.length <= MAX_MESSAGE_LENGTH && !isSending
}
