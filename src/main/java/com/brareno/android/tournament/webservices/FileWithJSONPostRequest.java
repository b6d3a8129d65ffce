/*
 * Sends a JSON description together with one file as a multipart POST and reports upload progress
 * through a listener. The constructor hands everything to BasicJSONPostRequest, and getEntity
 * supplies the multipart body in place of the parent's entity.
 */
package com.brareno.android.tournament.webservices;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.utils.CountingMultipartRequestEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

// performs a multipart HTTP Post call with JSON details and a file to a given URL
public class FileWithJSONPostRequest extends BasicJSONPostRequest {
	
	public FileWithJSONPostRequest(String targetURL,
			String json,
			File file, CountingMultipartRequestEntity.ProgressListener listener) {
				super(targetURL, json, file, listener);
	}

    @Override
	protected HttpEntity getEntity(String jsonString, HttpPost request, File postedFile)
			throws UnsupportedEncodingException {        
        // Builds the body in strict mode with a fixed boundary from Consts and UTF-8. Part
        // imageDetails holds the JSON typed application/json, and part fileUpload holds the file
        // typed Consts.IMAGE_JPEG whatever its actual content. The result is wrapped in
        // CountingMultipartRequestEntity together with the listener.
        Charset chars = Charset.forName("UTF-8");
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT, Consts.MULTIPART_BOUNDRY, chars);

        entity.addPart("imageDetails", 
        		new StringBody(jsonString, "application/json", chars));
        entity.addPart("fileUpload", new FileBody(postedFile, Consts.IMAGE_JPEG));
        return new CountingMultipartRequestEntity(entity, listener);
    }
    
}
