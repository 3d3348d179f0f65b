/*
 * Error raised for an unconfirmed account; its message mentions a resent code.
 */
package com.quavotia.parkingapp.data.repository

class AccountNotConfirmedException :
    Exception("Account not verified yet. We sent a new code to your email - enter it below.")
