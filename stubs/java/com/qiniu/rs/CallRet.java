/* Stand-in for the Qiniu Android SDK (com.qiniu.rs.CallRet): the HTTP status and body of an
 * answer from the upload host (status 0 when no answer came). The app only passes it on. */
package com.qiniu.rs;

public class CallRet {
	private final int statusCode;
	private final String response;

	public CallRet(int statusCode, String response) {
		this.statusCode = statusCode;
		this.response = response;
	}
}
