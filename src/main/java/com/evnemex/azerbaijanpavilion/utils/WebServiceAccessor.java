/*
 * Sends form-encoded POST requests to the pavilion web service and parses the replies as JSON. A
 * single instance, INSTANCE, owns one shared HTTP client that is reused for every call.
 * shareContent builds the parameters for the "share" method, and post appends the method name to
 * getBaseUrl, sends the request, and hands the response to parseResponse. Every failure is printed
 * and returned as null, so callers must check for null.
 */
package com.evnemex.azerbaijanpavilion.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.zalvora.http.APIAccessor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class WebServiceAccessor provides access to APIs exposed by azerbaijan web service.
 */
public class WebServiceAccessor extends APIAccessor {

    /**
     * The constructor is private, so this is the only instance, and all calls share mClient.
     */
    public static final WebServiceAccessor INSTANCE = new WebServiceAccessor();

    private final DefaultHttpClient mClient;


    private WebServiceAccessor() {
        mClient = new DefaultHttpClient();
    }

    public String getBaseUrl() {
        return "https://pavilion-server.example/web_service/";
    }

    public JSONObject shareContent(String token, String url, String language){

        // Making HTTP request
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("token", token));
        parameters.add(new BasicNameValuePair("url", url));
        parameters.add(new BasicNameValuePair("language", language));

        // Returns the parsed reply, or null when the request or parsing fails.
        return post("share", parameters);
    }

    // ---------- support methods

    public JSONObject post(String method, List<NameValuePair> parameters) {

        // request method is POST
        HttpPost request = new HttpPost(getBaseUrl() + method);

        try {

            // Parameters are encoded as UTF-8; for example, token "a b" is sent as "token=a+b".
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
            request.setEntity(entity);
            HttpResponse response = mClient.execute(request);
            return parseResponse(response);

        } catch (UnsupportedEncodingException e) {

            // encoding error
            e.printStackTrace();

        } catch (IOException e) {

            // I/O error
            e.printStackTrace();
        }

        // Reached only after an encoding or I/O error; a failed parse already returns null from
        // parseResponse.
        return null;
    }


    private JSONObject parseResponse(HttpResponse response) {
        BufferedReader reader = null;

            try {
                // Built with no charset argument, so the platform default charset decodes the
                // body.
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                // The platform line separator is appended after each line; JSON parsing ignores
                // this whitespace.
                sb.append(line + NL);
            }
            reader.close();
            String content = sb.toString();

            // return JSON
            return new JSONObject(content);
        }
            catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
            try {
                    reader.close();
            }
            catch (IOException e) {
                    e.printStackTrace();
            }
            }
        }
        // Reached after any read or JSON error, so an empty or non-JSON body gives null.
        return null;
    }
}
