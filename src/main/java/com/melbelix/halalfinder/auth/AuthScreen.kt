/*
 * Renders a sign-in and account-creation form in Compose, keeping every field value and mode flag
 * in local remembered state and handing the actual requests to the session view model. The screen
 * reads the session's UI state only for its busy flag and error text. The primary button calls
 * register or login depending on the current mode. A forgot-password flag replaces the whole form
 * with ForgotPasswordScreen, which receives the repository, and that screen's callbacks clear the
 * flag and may turn on a confirmation line. AuthField is the shared input row used for the email,
 * password and name fields.
 */
package com.melbelix.halalfinder.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.session.SessionViewModel
import com.melbelix.halalfinder.ui.components.PrimaryButton
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.spectral

/**
 * The account screen: sign in with email/password or create an account.
 */
@Composable
fun AuthScreen(session: SessionViewModel, repository: RestaurantRepository) {
    // Collected with lifecycle awareness, so the screen recomposes whenever the busy flag or error
    // in the session state changes while it is visible.
    val state by session.uiState.collectAsStateWithLifecycle()
    // These remember calls all run before the early return below, so field contents survive a trip
    // into the forgot-password screen and back. Email and password are shared by both modes, so
    // toggling between sign-in and register keeps what was typed.
    var isRegister by remember { mutableStateOf(false) }
    var showForgotPassword by remember { mutableStateOf(false) }
    // Once set, this stays true for as long as this composition holds it; nothing in this file
    // sets it back to false.
    var resetConfirmation by remember { mutableStateOf(false) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }

    // Inline forgot-password sub-screen. On success it falls back to the
    // login form and turns on the confirmation line below.
    if (showForgotPassword) {
        ForgotPasswordScreen(
            repository = repository,
            onBack = { showForgotPassword = false },
            onResetSent = {
                showForgotPassword = false
                resetConfirmation = true
            },
        )
        // Stops emitting this composable for the current pass, so none of the form below is drawn
        // while the sub-screen is showing.
        return
    }

    Box(
        Modifier.fillMaxSize().background(HalalFinderColors.background),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(top = 72.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                text = "HALALFINDER",
                color = HalalFinderColors.green,
                fontFamily = manrope,
                fontWeight = FontWeight.Bold,
                fontSize = 11.sp,
                letterSpacing = 1.3.sp,
            )
            // The heading, the button label and the bottom link all switch on the same isRegister
            // flag.
            Text(
                text = if (isRegister) "Create your account" else "Welcome back",
                color = HalalFinderColors.ink,
                fontFamily = spectral,
                fontWeight = FontWeight.SemiBold,
                fontSize = 28.sp,
            )
            Text(
                text = "Save halal spots and confirm they're still good.",
                color = HalalFinderColors.textSecondary,
                fontFamily = manrope,
                fontWeight = FontWeight.Medium,
                fontSize = 14.sp,
                modifier = Modifier.padding(bottom = 6.dp),
            )

            AuthField(
                icon = Icons.Filled.Email, placeholder = "Email",
                value = email, onValueChange = { email = it },
                keyboardType = KeyboardType.Email,
            )
            AuthField(
                icon = Icons.Filled.Lock, placeholder = "Password",
                value = password, onValueChange = { password = it },
                secure = true,
            )
            // The name field is only shown in register mode, but its typed value is kept while it
            // is hidden.
            if (isRegister) {
                AuthField(
                    icon = Icons.Filled.Person, placeholder = "Name (optional)",
                    value = name, onValueChange = { name = it },
                )
            }

            // Forgot-password entry point — launches the inline
            // ForgotPasswordScreen (early-return above). Login mode only.
            if (!isRegister) {
                Text(
                    text = "Forgot password?",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Clears any session error before switching screens, so an old login
                            // failure is not still displayed when the form returns.
                            session.clearError()
                            showForgotPassword = true
                        },
                    color = HalalFinderColors.green,
                    fontFamily = manrope,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                    textAlign = TextAlign.End,
                )
            }

            // Set only when the forgot-password flow completes (onResetSent above).
            if (resetConfirmation) {
                Text(
                    text = "Password reset. Sign in with your new password.",
                    color = HalalFinderColors.green,
                    fontFamily = manrope,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                )
            }

            // Shown whenever the session state carries an error. It is cleared only by opening the
            // forgot-password screen or toggling the mode, not by editing a field.
            state.error?.let {
                Text(
                    text = it, color = HalalFinderColors.closed,
                    fontFamily = manrope,
                    fontWeight = FontWeight.Medium, fontSize = 13.sp,
                )
            }

            // Primary action; dimmed while disabled.
            val enabled = !state.isWorking && email.isNotEmpty() && password.isNotEmpty()
            // The button is enabled only when no request is in flight and both email and password
            // are non-empty. For example, "a@b" with an empty password leaves it disabled, and a
            // single space counts as non-empty because nothing is trimmed. The name is never
            // required.
            PrimaryButton(
                label = if (isRegister) "Create account" else "Sign in",
                enabled = enabled,
                working = state.isWorking,
            ) {
                if (isRegister) {
                    // An empty name becomes null via ifEmpty. A name of " " is not empty, so it is
                    // sent as is.
                    session.register(email, password, name.ifEmpty { null })
                } else {
                    // Sign-in sends only email and password; any name typed in register mode is
                    // ignored here.
                    session.login(email, password)
                }
            }

            Text(
                text = if (isRegister) "Already have an account? Sign in"
                else "New here? Create an account",
                color = HalalFinderColors.green,
                fontFamily = manrope,
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp)
                    .clickable {
                        // Only the mode flips. Field contents stay, so switching modes does not
                        // wipe the email or password.
                        isRegister = !isRegister
                        session.clearError()
                    },
            )
        }
    }
}

/** Raised rounded input row with a leading icon. */
@Composable
fun AuthField(
    icon: ImageVector,
    placeholder: String,
    value: String,
    onValueChange: (String) -> Unit,
    secure: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // The row has a fixed 52dp height. The shadow is applied before the clip, so it is drawn
    // outside the rounded shape instead of being cut off by it.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .shadow(6.dp, RoundedCornerShape(14.dp))
            .clip(RoundedCornerShape(14.dp))
            .background(HalalFinderColors.surface)
            .padding(horizontal = 16.dp),
    ) {
        // A null contentDescription marks the icon as decorative; the placeholder text is what
        // identifies the field.
        Icon(
            imageVector = icon, contentDescription = null,
            tint = HalalFinderColors.muted, modifier = Modifier.size(18.dp),
        )
        Box(modifier = Modifier.fillMaxWidth()) {
            // BasicTextField has no built-in placeholder, so one is drawn underneath it in the
            // same Box, and only while the value is empty.
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    color = HalalFinderColors.muted,
                    fontFamily = manrope,
                    fontWeight = FontWeight.Medium,
                    fontSize = 15.sp,
                )
            }
            // In secure mode the characters are masked only on screen. The unmasked string is
            // still what reaches onValueChange and the caller's state.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                singleLine = true,
                visualTransformation = if (secure) {
                    PasswordVisualTransformation()
                } else {
                    VisualTransformation.None
                },
                textStyle = TextStyle(
                    color = HalalFinderColors.ink,
                    fontFamily = manrope,
                    fontWeight = FontWeight.Medium,
                    fontSize = 15.sp,
                ),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
