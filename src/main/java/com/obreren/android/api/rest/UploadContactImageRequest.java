/*
 * Uploads a JPEG image for one contact, identified by guyId. The constructor formats the
 * per-contact endpoint URL and passes the file path, the part name "image" and the type
 * "image/jpeg" to FileUploadRequest. The buildMultipartEntity override here turns the image into a
 * single binary multipart part.
 */
package com.obreren.android.api.rest;

import android.net.Uri;

import com.android.volley.Response;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.image.Image;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Request used for the upload of an <em>image</em>, associated to a
 * <em>contact</em> entity.
 * 
 */
public class UploadContactImageRequest extends FileUploadRequest<Image> {

    /**
     * Request configuration constants
     */
    private static final String REQUEST_PATH = "/guy/%s/image/";

    public UploadContactImageRequest(final String guyId, final String filePath,
            final Response.Listener<Image> listener, final Response.ErrorListener errorListener) {
        super(String.format(Locale.US, "https://api.backend.example/api/4.2" + REQUEST_PATH, guyId),
                filePath, "image", "image/jpeg", listener, errorListener);
    }

    @Override
    protected HttpEntity buildMultipartEntity(final String filename) {
        InputStream is;

        HttpEntity entity = null;

        // The filename is parsed as a URI and opened through the application's content resolver,
        // so it must be a URI string the resolver can open, not just a plain path.
        try {
            is = LuluApplication.get()
                    .getContentResolver()
                    .openInputStream(Uri.parse(filename));

            final MultipartEntityBuilder mEntityBuilder = MultipartEntityBuilder.create();
            // The part takes its name from mFileKey and its type from mContentType, and it is
            // always labelled "temp.jpg", whatever the source is called.
            mEntityBuilder.addBinaryBody(mFileKey, is,
                    ContentType.create(mContentType), "temp.jpg");
            entity = mEntityBuilder.build();
        } catch (final FileNotFoundException e) {
            // If the stream can't be opened, the stack trace is printed and entity stays null, so
            // the method returns null instead of throwing.
            e.printStackTrace();
        }

        return entity;
    }

}
