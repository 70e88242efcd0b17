/*
 * Stand-in for the Google Play in-app billing helper's IabResult (the outcome of a billing call),
 * which can't be had here. Written for this project from its callers; not the helper's code.
 */
package inapp.billing.util;

public class IabResult {

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isFailure() {
		return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
