/* Stand-in for the Qiniu Android SDK (com.qiniu.rs.CallBack): what an upload reports to. */
package com.qiniu.rs;

public abstract class CallBack {

	/** Bytes sent so far of total. */
	public abstract void onProcess(long current, long total);

	public abstract void onSuccess(UploadCallRet ret);

	public abstract void onFailure(CallRet ret);
}
