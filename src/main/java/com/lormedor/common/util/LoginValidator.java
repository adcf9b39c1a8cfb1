/*
 * Keeps a username and password and tells a callback only when their combined validity flips. Each
 * setter stores its value and reruns validate, which compares the result with the cached flag.
 */
package com.lormedor.common.util;

public class LoginValidator {
	public interface ValidatorCallback {
		void validityChanged(boolean isValid);
	}

	private ValidatorCallback mValidatorCallback;

	private String mUsername;
	private String mPassword;

	/**
	 * Starts false, so the first callback fires only when both fields first become valid.
	 */
	private boolean mIsValid;

	public LoginValidator(ValidatorCallback validatorCallback) {
		super();
		mValidatorCallback = validatorCallback;
	}

	LoginValidator() {
	}

	private boolean passwordValid() {

		// Accepts 4 to 127 characters: length 4 passes, 3 and 128 fail.
		return mPassword != null && mPassword.length() >= 4 && mPassword.length() < 128;
	}

	private boolean usernameValid() {

		// Accepts 2 to 127 characters; null fails.
		return mUsername != null && mUsername.length() >= 2 && mUsername.length() < 128;
	}

	private void validate() {
		boolean newValid = usernameValid() && passwordValid();
		if(mIsValid != newValid) {
			mIsValid = newValid;

			// Without a callback the new state is still stored, and setValidatorCallback does not
			// replay it.
			if(mValidatorCallback != null)
				mValidatorCallback.validityChanged(mIsValid);
		}
	}

	boolean isValid() {
		return mIsValid;
	}

	public void setPassword(String password) {
		mPassword = password;

		validate();
	}

	public void setUsername(String username) {
		mUsername = username;
		validate();
	}

	public void setValidatorCallback(ValidatorCallback validatorCallback) {
		mValidatorCallback = validatorCallback;
	}
}
