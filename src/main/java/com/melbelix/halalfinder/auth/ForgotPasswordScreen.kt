/*
 * Runs a two-step password reset from a ForgotPasswordViewModel. Step REQUEST_CODE shows an email
 * field and a Send code button; any other step shows the code and new-password fields and a Reset
 * password button. One primary button calls requestCode or reset depending on the step, and its
 * enabled and working states come from the view model's flags. Errors from either step show above
 * the button, and when state.done becomes true onResetSent runs.
 */
package com.melbelix.halalfinder.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.ui.components.PrimaryButton
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.spectral

/**
 * Forgot-password flow shown inline by [AuthScreen]: request a code by email, then enter the code
 * and a new password. [onResetSent] runs once the password has been reset.
 */
@Composable
fun ForgotPasswordScreen(
    repository: RestaurantRepository,
    onBack: () -> Unit,
    onResetSent: () -> Unit,
    // A new flow each time the screen is opened: a finished one would close it again at once.
    viewModel: ForgotPasswordViewModel = viewModel(
        key = remember { "forgot-password-${System.nanoTime()}" },
        factory = ForgotPasswordViewModelFactory(repository),
    ),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on done, so the callback runs once when the flag becomes true and not on every
    // recomposition.
    LaunchedEffect(state.done) {
        if (state.done) onResetSent()
    }

    // Top padding is applied after the horizontal padding and stacks with it, e.g. the first line
    // starts 72 dp down and 24 dp in.
    Column(
        Modifier
            .fillMaxSize()
            .background(HalalFinderColors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
            .padding(top = 72.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            text = "← Back to sign in",
            modifier = Modifier.clickable(onClick = onBack),
            color = HalalFinderColors.green,
            fontFamily = manrope,
            fontWeight = FontWeight.SemiBold,
            fontSize = 13.sp,
        )
        Text(
            text = "Reset your password",
            color = HalalFinderColors.ink,
            fontFamily = spectral,
            fontWeight = FontWeight.SemiBold,
            fontSize = 28.sp,
        )
        // Any step other than REQUEST_CODE counts as the reset step, so the screen has exactly two
        // layouts whatever other values the step type has.
        val requesting = state.step == ForgotPasswordStep.REQUEST_CODE
        Text(
            text = if (requesting) "We'll email you a 6-digit code."
            else "Enter the code we sent to ${state.email.trim()} and a new password.",
            color = HalalFinderColors.textSecondary,
            fontFamily = manrope,
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp,
            modifier = Modifier.padding(bottom = 6.dp),
        )

        // Only the current step's fields are composed; the email from step one stays in state and
        // is still used by the hint above.
        if (requesting) {
            AuthField(
                icon = Icons.Filled.Email, placeholder = "Email",
                value = state.email, onValueChange = viewModel::onEmailChange,
                keyboardType = KeyboardType.Email,
            )
        } else {
            AuthField(
                icon = Icons.Filled.Pin, placeholder = "6-digit code",
                value = state.code, onValueChange = viewModel::onCodeChange,
                keyboardType = KeyboardType.Number,
            )
            // secure = true is passed for the password field; the 8+ rule appears here only as
            // placeholder text, and canReset decides whether the button is enabled.
            AuthField(
                icon = Icons.Filled.Lock, placeholder = "New password (8+ characters)",
                value = state.password, onValueChange = viewModel::onPasswordChange,
                secure = true,
            )
        }

        state.error?.let {
            Text(
                text = it, color = HalalFinderColors.closed,
                fontFamily = manrope,
                fontWeight = FontWeight.Medium, fontSize = 13.sp,
            )
        }

        // The enabled check is canRequestCode in step one and canReset after it, while isWorking
        // drives the progress display in both.
        PrimaryButton(
            label = if (requesting) "Send code" else "Reset password",
            enabled = if (requesting) state.canRequestCode else state.canReset,
            working = state.isWorking,
        ) {
            // The step is read when the button is composed, so a tap acts on whichever step is on
            // screen.
            if (requesting) viewModel.requestCode() else viewModel.reset()
        }
    }
}
