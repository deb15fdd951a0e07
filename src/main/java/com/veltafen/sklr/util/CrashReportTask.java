/*
 * Uploads a crash trace as a URL-encoded form POST on AsyncTask's background thread, then reports
 * success and a message to an optional callback on the main thread. sendReport sets resultMessage
 * on every path, and onPostExecute passes it along with the result.
 */
package com.veltafen.sklr.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/** 生成一个与webService通信的类 */
public final class CrashReportTask extends AsyncTask<String, Void, Boolean> {
	private String resultMessage;
	private CrashReportCallback callback;

	private Context context;

	public CrashReportTask(Context context) {
		this.context = context;
	}

	/**
	 * details[0] must hold the trace; an empty argument list throws before any request is sent.
	 */
	private Boolean sendReport(String... details) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(
				"http://www.gamesite.example/getjson.aspx");

		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("action", "crashReport"));
		data.add(new BasicNameValuePair("crashMsg", details[0]));
		data.add(new BasicNameValuePair("packageName", AppConfig.getInstance(context).packageName));
		// appInfo joins package and version, e.g. "Package:a.b,Version:3".
		data.add(new BasicNameValuePair("appInfo", "Package:" + AppConfig.getInstance(context).packageName
				+ ",Version:" + AppConfig.getInstance(context).versionCode));
		System.out.println("details:" + details[0]);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(data, "UTF-8");
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			// Only HTTP 200 counts as success, with an empty message; any other status fails with
			// a fixed failure text.
			if (code == HttpStatus.SC_OK) {
				resultMessage = "";
				return true;
			}
			resultMessage = "发送失败";
			return false;
		} catch (UnsupportedEncodingException e) {
			// Exceptions yield false with the exception's own message, which may be null.
			resultMessage = e.getMessage();
			return false;
		} catch (ClientProtocolException e) {
			resultMessage = e.getMessage();
			return false;
		} catch (IOException e) {
			resultMessage = e.getMessage();
			return false;
		} finally {
			// the report's connection is released with its client
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Set this before execute() so the callback is in place when onPostExecute runs.
	 */
	public final void setCallback(CrashReportCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(String... params) {
		return sendReport(params);
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		// Without a callback the result is dropped.
		if (callback != null) {
			callback.onResult(result, resultMessage);
		}
	}
}
