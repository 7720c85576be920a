/*
 * Fetches the ".gkp" JSON that describes an image-based PDF and opens MPSPDFImgPager with it. Each
 * response is cached in the default SharedPreferences under the pdf id. A null response falls back
 * to that cached JSON. An HTTP 401 or 403 asks the user to log in again; any other error opens
 * baseUrl as an ordinary PDF through PDFOpenHelper. mDialog is dismissed first in both callbacks.
 */
package com.ralrano.model.media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import gikoomlp.core.pdf.PDFGkp;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;

import org.ebookdroid.ui.viewer.PDFConfig;
import org.json.JSONObject;

public class PDFImageOpenHelper {
	
	public static void openIMGDocument(final Context mContext, final MPSWaitDialog mDialog, final VolleyRequestHelper mRequestHelper, 
			final String taskId, final boolean isFireTask, final String pdfId, final String baseUrl, final int currentRatio, 
			final boolean needUpdate) {
		// If baseUrl or pdfId is empty, it shows an error dialog and sends no request.
		if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
			PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
		} else {
			Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					mDialog.dismiss();
					SharedPreferences pdfPref = PreferenceManager.getDefaultSharedPreferences(mContext);
					if (response != null) {
						// commit() writes the JSON synchronously before the viewer starts, so a
						// later null response can use it.
						pdfPref.edit().putString(pdfId, response.toString()).commit();
						PDFGkp pdfGkp = new Gson().fromJson(response.toString(), PDFGkp.class);
						GeneralTools.dazhi("pdf------"+response.toString());
						Intent intent = new Intent(mContext, MPSPDFImgPager.class);
						intent.putExtra("pdf_task_id", taskId);
						intent.putExtra("pdf_task_is_fire", isFireTask);
						intent.putExtra("pdf_id", pdfId);
						intent.putExtra("pdf_gkp", pdfGkp);
						intent.putExtra("pdf_update_ratio_flag", needUpdate);
						intent.putExtra("pdf_current_ratio", currentRatio);
						intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
						mContext.startActivity(intent);
					} else {
						String cache = pdfPref.getString(pdfId, "");
						if (!TextUtils.isEmpty(cache)) {
							PDFGkp pdfGkp = new Gson().fromJson(cache, PDFGkp.class);
							Intent intent = new Intent(mContext, MPSPDFImgPager.class);
							intent.putExtra("pdf_task_id", taskId);
							intent.putExtra("pdf_task_is_fire", isFireTask);
							intent.putExtra("pdf_id", pdfId);
							intent.putExtra("pdf_gkp", pdfGkp);
							intent.putExtra("pdf_update_ratio_flag", true);
							intent.putExtra("pdf_current_ratio", currentRatio);
							intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
							mContext.startActivity(intent);
						} else {
							// There is neither a response nor a cached copy, so nothing is opened.
							GeneralTools.showToast(mContext, R.string.invalid_url);
						}
					}
				}
			};
			
			Response.ErrorListener error = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(
						VolleyError error) {
					mDialog.dismiss();
					
					// token失效（401/403）时提示重新登录，不再打开文档
					if (error != null) {
						if (error.networkResponse != null) {
							int errorCode = error.networkResponse.statusCode;
							// An expired token ends handling here, so no fallback document is
							// opened.
							if (errorCode == 401
									|| errorCode == 403) {
								LogicUtils.getInstance()
										.showAlertAfterTokenExpired(mContext);
								return;
							}
						}
					}

					// The fallback opens baseUrl itself as a PDF, with the same task, pdf id and
					// current ratio, and no slide direction.
					PDFParams params = new PDFParams(baseUrl, null, taskId, isFireTask, pdfId, true, false);
					params.setCurrentRatio(currentRatio);
					PDFOpenHelper.openDocument(mContext, params, false, null, PDFConfig.Direct.None);
				}
			};
			
			// The document description lives at baseUrl plus ".gkp" and is fetched with a 180
			// second timeout.
			mRequestHelper.getJSONObject4Get(baseUrl + ".gkp", 180 * 1000, false, success, error);
		}
	}
}
