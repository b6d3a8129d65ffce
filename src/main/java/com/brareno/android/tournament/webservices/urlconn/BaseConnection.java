package com.brareno.android.tournament.webservices.urlconn;

import android.os.AsyncTask;
import android.util.Log;

import com.brareno.android.tournament.TournamentApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Opens an HttpURLConnection to setUrl(), adds the headers, lets the subclass write its request
 * through setOutput(params), and parses the reply into clz. The requester gets the parsed object,
 * or null on any failure, on the UI thread.
 */
public abstract class BaseConnection<T> extends AsyncTask<String, Void, T> {

    private static final String TAG = BaseConnection.class.getSimpleName();

    /**
     * Called back from onPostExecute, so on the UI thread.
     */
    private OnFinishedConnectionCallback requester;
    protected List<Header> headers = new ArrayList<Header>();
    protected HttpURLConnection connection;
    /**
     * Set by the subclass before execute; the reply body is parsed into this type.
     */
    protected Class<T> clz;

    public BaseConnection(OnFinishedConnectionCallback requester) {
        this.requester = requester;
    }

    protected abstract String setUrl();

    protected abstract void setOutput(String... parameters) throws IOException;

    @Override
    protected T doInBackground(String... params) {
        // Runs on the background thread, as does setOutput.
        String url = setUrl();
        StringBuilder s = new StringBuilder();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            for (Header header : headers) {
                // Headers go on before setOutput, because HttpURLConnection refuses new request
                // properties once the request has been written.
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            setOutput(params);

            // getInputStream throws for an error status, which ends up as a null result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks; JSON parses the same without them.
                s.append(line);
            }
            reader.close();
            // An empty body parses to null, the same result the requester gets on failure.
            return TournamentApp.getGsonInstance().fromJson(s.toString(), clz);
        } catch (Exception e) {
            Log.e(TAG, "Connection to " + url + " failed", e);
            return null;
        } finally {
            // Null when openConnection itself threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        requester.onFinishedConnection(result);
    }
}
