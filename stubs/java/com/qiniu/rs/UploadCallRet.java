/* Stand-in for the Qiniu Android SDK (com.qiniu.rs.UploadCallRet): the answer to a finished
 * upload. */
package com.qiniu.rs;

public class UploadCallRet extends CallRet {

	public UploadCallRet(int statusCode, String response) {
		super(statusCode, response);
	}
}
