/*
 * Runs a WebServiceRequest as an AsyncTask: doInBackground performs the request on a worker
 * thread, and onPostExecute hands the result to the callback on the UI thread. A task can be
 * queued through Api or started directly.
 */
package com.brareno.android.tournament.webservices;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import org.apache.http.Header;

public class WebServiceTask<A extends Request, B extends Response> extends AsyncTask<A, Integer, B[]> {
	
	private WebServiceRequest<A, B> request;

	public WebServiceTask(Operation operation, Class<B[]> resClass, Callback<B> call) {
		request = new WebServiceRequest<A, B>(operation, resClass, call);
	}

	public WebServiceTask(Operation operation, Class<B[]> resClass, Callback<B> call, Header[] headers) {
		request = new WebServiceRequest<A, B>(operation, resClass, call, headers);
	}

    /**
     * An AsyncTask can run only once, so this builds a new task from the old one's operation,
     * response class and callback, reusing the same headers array.
     */
    public static WebServiceTask<Request, ?> newInstance(WebServiceTask<Request, ?> aTask) {
	    WebServiceRequest<Request, ?> request = aTask.request;
        return new WebServiceTask<Request, Response>(request.getOperation(), (Class<Response[]>) (Class) aTask.request.getResponseClass(), (Callback)request.getCallback(), request.getHeaders());
    }

    public WebServiceRequest<A, B> getRequest() {
		return request;
	}

	@Override
	public B[] doInBackground(A... req) {
		return request.performRequest(req);
	}

	@Override
	protected void onPostExecute(B[] result) {
		super.onPostExecute(result);
		request.distributeResults(result);
	}

	@SuppressLint("NewApi")
	public void executeQuickly(A... params) {
		Api.ApiRequest<A,B> apiRequest = new Api.ApiRequest<A, B>(this, params);
		Api.getInstance().addRequestToQueue(apiRequest, true);
	}

	public void executeNow(A... params) {
        // From Honeycomb on, the thread-pool executor lets tasks run in parallel instead of one
        // after another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
	}
}
