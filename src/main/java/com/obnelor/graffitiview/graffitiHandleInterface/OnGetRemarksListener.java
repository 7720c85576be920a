/*
 * Callback contract for fetching a remark name, or an error message.
 */
package com.obnelor.graffitiview.graffitiHandleInterface;

public interface OnGetRemarksListener {
	
	//获取备注
	
	/**
	 * @param remarksname  备注的名字
	 */
	public void onSuccess(String remarksname);
	
	public void onFailure(String errorMsg);
}
