/*
 * Turns a BaseConnection into a POST: setOutput sets the method and output flag, asks the subclass
 * for the body through provideOutput and writes it. The second constructor stores caller headers
 * in the inherited headers field.
 */
package com.brareno.android.tournament.webservices.urlconn;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.http.Header;

public abstract class PostConnection<T> extends BaseConnection<T> {
    public PostConnection(OnFinishedConnectionCallback requester) {
        super(requester);
    }

    public PostConnection(OnFinishedConnectionCallback requester, List<Header> headers) {
        super(requester);
        this.headers = headers;
    }
    
    @Override
    protected void setOutput(String... parameters) throws IOException {
        // Both settings must come before getOutputStream opens the connection.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        
        String outputStr = provideOutput(parameters);
        // A null body skips writing; an empty string still opens the stream. The writer uses the
        // platform default charset.
        if(outputStr != null) {
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(outputStr);
            writer.flush();
            writer.close();
        }
    }
    
    public abstract String provideOutput(String[] parameters) throws IOException;
    
}
