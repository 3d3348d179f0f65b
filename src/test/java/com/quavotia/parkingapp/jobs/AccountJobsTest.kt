/*
 * Drives the account side of the app through its screens: sign-up with email verification, sign-in
 * and its error messages, password reset, sign-out, session restore, the subscription lock, staff
 * management, the PIN gate and the admin's subscription screen. Accounts, sessions and
 * subscriptions are prepared through Amplify Auth and the JobTest helpers before launch(), and the
 * app then has to pick them up. Each step clicks a labelled control and waits for the text the app
 * should show next. codeSentTo returns the verification code the sign-in service sent to an
 * address.
 */
package com.quavotia.parkingapp.jobs

import com.amplifyframework.auth.cognito.exceptions.service.CodeMismatchException
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.kotlin.core.Amplify
import com.quavotia.parkingapp.data.repository.SubscriptionRepositoryImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import standin.SignInStandIn

/** Jobs 1-9: account, subscription, staff and the PIN gate. */
class AccountJobsTest : JobTest() {

    private fun signInThroughForm(email: String, password: String = PASSWORD) {
        type("Email", email)
        type("Password", password)
        click("Sign in")
    }

    /** The owner signs in on the form, so the app is unlocked as the owner. */
    private fun signInThroughApp(email: String) {
        // Signing out first makes the launched app open on the sign-in form instead of restoring
        // the session the helpers left.
        signOut()
        launch()
        signInThroughForm(email)
        waitText("Parked now")
    }

    @Test fun job1_signUpConfirmWithTheSentCodeThenSignIn() {
        launch()
        click("Create account")
        val email = newEmail()
        type("Email", email)
        type("Password", PASSWORD)
        click("Create account")
        waitText("Verify your email")
        // A wrong code first; the expected error is CodeMismatchException's own message, so the
        // assertion follows the library's wording.
        type("Code", "000000")
        click("Verify")
        waitText(CodeMismatchException(null).message!!)
        // codeSentTo hands back the code that was actually sent to this address.
        type("Code", SignInStandIn.codeSentTo(email)!!)
        click("Verify")
        waitText("Email verified. Sign in now.")
        type("Password", PASSWORD)
        click("Sign in")
        waitText("Signed in as $email")
    }

    @Test fun job2_signInRemembersAndMapsWrongPasswordUnknownAndUnconfirmed() {
        // unlockedOwner leaves the owner signed in, so signing out before launch is what brings up
        // the form.
        val email = unlockedOwner()
        signOut()
        launch()
        signInThroughForm(email, "wrong-pass")
        waitText("Incorrect email or password.")
        signInThroughForm("nobody@example.com")
        waitText("No account found for this email.")
        // Ticked before the successful sign-in, which is why the email is still on the form after
        // Sign Out.
        click("Remember me")
        signInThroughForm(email)
        waitText("Parked now")
        click("Settings")
        click("Account")
        click("Sign Out")
        waitText("Sign in to your account")
        waitText(email)
        // An account never confirmed goes to the confirm step with a new code.
        val unconfirmed = newEmail()
        // Signed up but never confirmed, so signing in must route back to verification.
        runBlocking { Amplify.Auth.signUp(unconfirmed, PASSWORD, AuthSignUpOptions.builder().build()) }
        signInThroughForm(unconfirmed)
        waitText("Verify your email")
    }

    @Test fun job3_forgotPasswordSendsACodeAndTheNewPasswordSignsIn() {
        // account() confirms the address but leaves nobody signed in, so launch() starts on the
        // sign-in form.
        val email = account()
        launch()
        click("Forgot password?")
        type("Email", email)
        click("Send code")
        waitText("Choose a new password")
        type("Code", SignInStandIn.codeSentTo(email)!!)
        type("New password", "new-pass-2")
        click("Change password")
        waitText("Sign in to your account")
        type("Password", "new-pass-2")
        click("Sign in")
        waitText("Signed in as $email")
    }

    /**
     * Signed in without a subscription, the app stops at the lock screen, which has its own
     * sign-out.
     */
    @Test fun job4_signOutFromTheLockScreenReturnsToSignIn() {
        val email = account()
        signIn(email)
        launch()
        waitText("Signed in as $email")
        click("Sign out")
        waitText("Sign in to your account")
        signInThroughForm(email)
        waitText("Signed in as $email")
    }

    @Test fun job5_aRestartRestoresTheSignedInSession() {
        unlockedOwner()
        launch()
        waitText("Parked now")
    }

    /**
     * No subscription is granted: an empty key, a made-up key and a re-check are all refused, and
     * the dashboard never appears.
     */
    @Test fun job6_anUnpaidTenantIsLockedAndNoKeyUnlocksIt() {
        signIn(account())
        launch()
        waitText("Subscription")
        waitText("Call 5550100000 for a license key")
        click("Activate")
        waitText("Enter the license key.")
        type("License key", "PARK-AAAA-BBBB-CCCC")
        click("Activate")
        waitText("Invalid license key. Check and try again.")
        click("Check again")
        waitText("No active subscription was found")
        assertFalse(shown("Parked now"))
    }

    @Test fun job7_aGrantedTenantIsUnlockedAndWarnedInTheLastDays() {
        val email = account()
        // signIn returns the tenant id that grant needs; grant leaves an admin signed in, so the
        // owner signs in again.
        grant(signIn(email), days = 2)
        signIn(email)
        launch()
        waitText("Parked now")
        // The two-day grant falls inside the warning period, and the banner counts the days left.
        waitText("Subscription ends in 2 days. Call 5550100000 for a license key.")
    }

    /**
     * Each validation is hit in turn: an empty name, a two-digit PIN, a PIN another staff member
     * already uses, and for the owner PIN a confirmation that differs.
     */
    @Test fun job8_staffAreAddedEditedRemovedRestoredAndTheOwnerPinSet() {
        signInThroughApp(unlockedOwner())
        click("Staff")
        click("Add staff")
        click("Save")
        waitText("Enter a name.")
        type("Name", "Ann")
        type("PIN (4-6 digits)", "12")
        click("Save")
        waitText("PIN must be 4 to 6 digits.")
        type("PIN (4-6 digits)", "1234")
        click("Save")
        // The dialog's title going away shows that the save went through and the dialog closed.
        waitFor { !shown("New staff member") }
        waitText("Ann")
        click("Add staff")
        type("Name", "Bob")
        type("PIN (4-6 digits)", "1234")
        click("Save")
        waitText("That PIN is already in use by another staff member.")
        // Cancel drops the duplicate, so only one staff row remains for Edit and Remove.
        click("Cancel")
        click("Edit")
        type("Name", "Anna")
        click("Save")
        waitFor { !shown("Edit staff member") }
        waitText("Anna")
        click("Remove")
        click("Remove staff")
        // The removed list's label carries its count; restoring empties it and the label
        // disappears.
        click("Removed (1)")
        click("Restore")
        waitFor { !shown("Removed (") }
        click("Set owner PIN")
        type("PIN (4-6 digits)", "9999")
        type("Confirm PIN", "9998")
        click("Save")
        waitText("PINs don't match.")
        type("Confirm PIN", "9999")
        click("Save")
        // Once an owner PIN is set, the button reads Change owner PIN.
        waitText("Change owner PIN")
    }

    /**
     * Sets an owner PIN and an attendant with PIN 1234, locks the app, then unlocks it with an
     * unknown PIN, as the attendant, and as the owner.
     */
    @Test fun job9_thePinGateUnlocksByStaffOrOwnerPinAndKeepsAttendantsOut() {
        signInThroughApp(unlockedOwner())
        click("Staff")
        click("Set owner PIN")
        type("PIN (4-6 digits)", "9999")
        type("Confirm PIN", "9999")
        click("Save")
        waitFor { !shown("Confirm PIN") }
        click("Add staff")
        type("Name", "Ann")
        type("PIN (4-6 digits)", "1234")
        click("Attendant")
        click("Save")
        waitFor { !shown("New staff member") }
        waitText("Ann")
        // Back leaves the staff screen for the dashboard, where Lock is shown.
        back()
        click("Lock")
        waitText("Enter your PIN")
        type("PIN", "5555")
        click("Unlock")
        waitText("Wrong PIN")
        type("PIN", "1234")
        click("Unlock")
        waitFor { !shown("Enter your PIN") }
        waitText("Ann")
        // Unlocked by an attendant, the owner-only sections are hidden.
        assertFalse(shown("Reports") || shown("Settings") || shown("Staff"))
        click("Lock")
        type("PIN", "9999")
        click("Unlock")
        waitText("Reports")
        click("Lock")
        click("Sign out")
        waitText("Sign in to your account")
    }

    @Test fun job20_aPlatformAdminGrantsCancelsAndMintsKeys() {
        val owner = account()
        signIn(owner)
        // Runs while the owner is signed in, before the admin account replaces the session; the
        // admin screen then lists the owner with no subscription yet.
        runBlocking { SubscriptionRepositoryImpl().ensureSubscription().getOrThrow() }
        val admin = account()
        SignInStandIn.addUserToGroup(admin, "PLATFORM_ADMIN")
        signIn(admin)
        launch()
        click("Admin")
        click("Select a client")
        // The client is picked from the list by the owner's email.
        click(owner)
        waitText("No subscription yet.")
        click("Pick expiry date")
        // A day in the date picker; newEmail makes addresses without digits, so this text matches
        // only the day.
        click("28")
        click("OK")
        click("Save Subscription")
        waitToast("Subscription granted.")
        waitText("Status: ACTIVE")
        click("Cancel Subscription (Immediate Lockout)")
        click("Confirm Cancel")
        waitToast("Subscription cancelled.")
        waitText("Status: CANCELLED")
        click("Generate Key")
        // A minted key is checked only by its prefix.
        waitText("PARK-")
    }
}
