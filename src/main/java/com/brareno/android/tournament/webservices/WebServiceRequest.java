/*
 * Runs one web-service call described by an Operation and hands the outcome to a Callback.
 * performRequest builds the URL from the Operation and the first request object, picks a
 * BasicRequest subclass by RequestType, retries while the connection fails, and parses a 200 or
 * 201 JSON body into the response array. It records failures in the error and errorCodes fields
 * instead of throwing them. distributeResults reads those same fields, so both methods must be
 * called on the same instance and in that order.
 */
package com.brareno.android.tournament.webservices;

import android.util.Log;

import com.google.gson.Gson;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.utils.CountingMultipartRequestEntity;
import com.brareno.android.tournament.webservices.cmn.RequestError;
import com.brareno.android.tournament.webservices.cmn.RequestWithFile;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Generic class that handles the communication with the server
 * to avoid code repetition.
 * <p/>
 *
 * Call performRequest() off the main thread to perform the request action (hits the server)
 * and then call distributeResults on the UI Thread to distribute the results to the callbacks
 *
 */
public class WebServiceRequest<A extends Request, B extends Response> {

	private static final String TAG = WebServiceRequest.class.getSimpleName();
	/**
	 * Shared by every instance; it serializes request bodies and parses both error JSON and
	 * response JSON.
	 */
	public static Gson gson = TournamentApp.getGsonInstance();

	private Operation operation;
	private Class<B[]> responseClass;
	private Callback<B> callback;
	private Header[] headers;

	/**
	 * Set by performRequest and read by distributeResults: error holds a transport or status
	 * failure, and errorCodes holds an error payload returned with a success status.
	 */
	protected Throwable error;
	protected RequestError errorCodes;

	private static final int MAX_ATTEMPTS_FAST = 5;
	private static final int MAX_ATTEMPTS_SLOW = 5;
	/**
	 * Ten attempts in all. sleep(int) waits 500 ms after attempts 1 to 5 and 2000 ms after
	 * attempts 6 to 9, so a call that keeps failing waits 10.5 seconds in total before giving up.
	 */
	private static final int MAX_ATTEMPTS_TOTAL = MAX_ATTEMPTS_FAST + MAX_ATTEMPTS_SLOW;

	private static final int ATTEMPT_GAP_FAST = 500;
	private static final int ATTEMPT_GAP_SLOW = 2000;

	private static final String ERR_SERVER_COMMUNICATION_FULL = "Server communication error: no status returned.";
	private static final String ERR_NO_INTERNET = "You need to be connected to the internet to change this. Looks like you're not. Get online, and then try again.";

	public WebServiceRequest(Operation operation, Class<B[]> resClass, Callback<B> call) {
		this.operation = operation;
		this.responseClass = resClass;
		this.callback = call;
	}

	public WebServiceRequest(Operation operation, Class<B[]> resClass, Callback<B> call, Header[] headers) {
		this.operation = operation;
		this.responseClass = resClass;
		this.callback = call;
		this.headers = headers;
	}

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public Class<B[]> getResponseClass() {
		return responseClass;
	}

	public void setResponseClass(Class<B[]> responseClass) {
		this.responseClass = responseClass;
	}

	public Callback<B> getCallback() {
		return callback;
	}

	public void setCallback(Callback<B> callback) {
		this.callback = callback;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	/**
	 * Performs the request to the server, but not distributing the callbacks.
	 * <p/>
	 * <p>Don't call from UI Thread or it will stall the UI
	 *
	 * @param req actual request to the server
	 * @return Response
	 */
	public B[] performRequest(A... req) {
		String url;
		// A request run again starts without the errors of its last run.
		error = null;
		errorCodes = null;
		/*
		 * Connection problems are retried, up to MAX_ATTEMPTS_TOTAL attempts.
		 */
		try {
			boolean mustTry = true;
			int attempts = 0;
			while (mustTry) {
				attempts++;
				mustTry = false;
				// The URL is rebuilt on every attempt, and only req[0] supplies the placeholder
				// values.
				url = operation.getBasicURL() + URLParamManager.getStringWithParams(operation.getPath(), req[0], operation.getURLParams());
				Log.d(TAG, url);
				BasicRequest serverRequest = null;
				if (operation.getType() == RequestType.GET) {
					serverRequest = new BasicJSONGetRequest(url);
				} else if (operation.getType() == RequestType.GET_WITH_HEADERS) {
					serverRequest = new BasicJSONGetWithHeadersRequest(url, headers);
				} else if (operation.getType() == RequestType.POST) {
					serverRequest = new BasicJSONPostRequest(url, gson.toJson(req[0]));
				} else if (operation.getType() == RequestType.DELETE) {
					serverRequest = new BasicJSONDeleteRequest(url, gson.toJson(req[0]));
				} else if (operation.getType() == RequestType.POST_WITH_HEADERS) {
					// POST and PUT with headers send req[1] as the JSON body, so callers must pass
					// two request objects: the first for the URL, the second for the body.
					serverRequest = new BasicJSONPostWithHeadersRequest(url, headers, gson.toJson(req[1]));
				} else if (operation.getType() == RequestType.POST_WITH_FILE) {
					// The uploaded file comes from the request itself, so the request must
					// implement RequestWithFile; otherwise the exception ends the call through the
					// catch below.
					if (! (req[0] instanceof RequestWithFile)) {
						throw new IllegalAccessException("POST_WITH_FILE uploads require, that the request object implements RequestWithFile");
					}
					File file = ((RequestWithFile)req[0]).getFile();
					CountingMultipartRequestEntity.ProgressListener listener = null;
					// Upload progress is reported only when the callback can receive it.
					if (callback instanceof CallbackWithProgress) {
						listener = new ProgressListenerImplementation();
					}
					serverRequest = new FileWithJSONPostRequest(url, gson.toJson(req[0]), file, listener);
				} else if (operation.getType() == RequestType.PUT) {
					serverRequest = new BasicJSONPutRequest(url, gson.toJson(req[0]));
				} else if (operation.getType() == RequestType.PUT_WITH_HEADERS) {
					serverRequest = new BasicJSONPutWithHeadersRequest(url, headers, gson.toJson(req[1]));
				}
				if (serverRequest != null && (serverRequest.getReturnedStatus() == BasicRequest.STATUS_HTTP_OK || serverRequest.getReturnedStatus() == BasicRequest.STATUS_HTTP_CREATED)) {
					String jsonData = serverRequest.getReturnedDataAsString();
					Log.d(TAG, "API return from: " + url);
					// A success status with a blank body skips parsing, so the loop ends with
					// error still null, and the null return is later passed to onServiceSuccess.
					if (!jsonData.trim().equals("")) {
						// A lone JSON object is wrapped, so {"a":1} becomes [{"a":1}] and parses
						// as a one-element array.
						if (!jsonData.startsWith("[") && !jsonData.endsWith("]")) {
							jsonData = "[" + jsonData + "]";
						}
						// The body is first read as an error payload; if its first element has a
						// non-empty code list, the call counts as failed even though the status
						// was 200 or 201.
						RequestError[] err = gson.fromJson(jsonData, RequestError[].class);
						if (err!=null && err.length>0 && err[0]!=null && err[0].getError()!=null && err[0].getError().getCodes()!=null && err[0].getError().getCodes().length>0) {
							errorCodes = err[0];
						}
						if (errorCodes==null) {
							Log.d(Consts.LOG_TAG, operation.name() + " WebServiceTask succeeded!");
							error = null;
							return gson.fromJson(jsonData, responseClass);
						}
					}
				} else if (serverRequest != null) {
					Log.d(TAG, "request failed with " + serverRequest.getReturnedStatus());
					// status == 0 on connection problems			
					if (serverRequest.getReturnedStatus() == 0) {
						mustTry = true;
						error = new Exception(ERR_NO_INTERNET);
					} else {
						// Any other non-success status is not retried.
						error = new Exception(ErrorCode.RMS01000.getShortMessage());
					}
				} else {
					// No request object was built for this type, so this is treated like a
					// connection failure and retried.
					mustTry = true;
					error = new Exception(ERR_SERVER_COMMUNICATION_FULL);
				}
				logAttempt(mustTry, attempts);
				// The cap is checked after logging, so the tenth failed attempt stops without
				// sleeping.
				if (attempts == MAX_ATTEMPTS_TOTAL) {
					mustTry = false;
					Log.d(Consts.LOG_TAG, operation.name() + ": Max attempts reached, giving up.");
				} else if (mustTry) {
					sleep(attempts);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			error = new Exception(ErrorCode.RMS01000.getShortMessage());
		}
		// Reached on every failure, after an error payload, and after a success status with a
		// blank body.
		return null;
	}

	private void logAttempt(boolean mustTry, int attempts) {
		if (mustTry) {
			Log.d(TAG, String.format("WebServiceTask %s attempt number %d failed", operation.name(), attempts));
		} else {
			Log.d(TAG, String.format("WebServiceTask %s attempt number %d success!", operation.name(), attempts));
		}
	}

	private void sleep(int attempts) throws InterruptedException {
		int sleepTime;
		if (attempts <= MAX_ATTEMPTS_FAST) {
			sleepTime = ATTEMPT_GAP_FAST;
		} else {
			sleepTime = ATTEMPT_GAP_SLOW;
		}
		Thread.sleep(sleepTime);
	}

	public void distributeResults(B[] result) {
		// Success needs both fields to be null; when both are set, the transport error decides the
		// message rather than the error codes.
		if (error == null && errorCodes==null) {
			this.callback.onServiceSuccess(result);
		} else {
			String msg = "";

			if (error != null) {
				msg = error.getMessage();
				if (msg == null) {
					msg = error.getClass().getName();
				}
			} else {				
				// Each server code is matched against ErrorCode and the last match wins; with no
				// match the message stays empty rather than becoming "---".
				for (String err : errorCodes.getError().getCodes()) {
					for (ErrorCode code : ErrorCode.values()) {
						if (code.getCode().equals(err)) {
							msg = code.getShortMessage();
						}
					}
				}
			}
			if (msg == null) msg = "---";
			this.callback.onServiceError(msg);
		}
	}

	/**
	 * Runs the whole request (server hit and callback distribution)
	 * in the current thread
	 * Calling it from the UI Thread will block the UI 
	 *
	 * @param req actual request to the server
	 */
	public void executeThreadLocal(A... req) {
		B[] response = performRequest(req);
		distributeResults(response);
	}

	private final class ProgressListenerImplementation implements CountingMultipartRequestEntity.ProgressListener {
		@Override
		public void onProgressUpdate(int percentageDone) {
			((CallbackWithProgress)callback).onReceivedProgress(percentageDone);
		}
	}

	public void setHeader(String key, String value) {
		boolean found = false;
		// Headers must already be set. Every header with this name is replaced; if none exists,
		// the array is copied into one a slot longer with the new header last.
		for (int i=0; i< headers.length; i++) {
			if (headers[i].getName().equals(key)) {
				found = true;
				headers[i] = new BasicHeader(key, value);
			}
		}
		//copy old headers into new one
		if (!found) {
			Header[] newheaders = new Header[headers.length + 1];
			System.arraycopy(headers, 0, newheaders, 0, headers.length);
			newheaders[headers.length] = new BasicHeader(key, value);
			headers = newheaders;
		}
	}
}
