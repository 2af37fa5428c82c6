/*
 * Posts a caller-built XML string to a URL asynchronously. The XML reply goes to a caller-supplied
 * object by reflection. Constructing an instance stores the target, method name, URL and payload
 * and immediately calls run, which enqueues the request. OkHttp's callbacks are posted to the main
 * looper, where the optional progress view is hidden. The target then gets an XmlDom on success or
 * an error message String on network or parse failure.
 */
package com.brilatra.IRIS;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xml.sax.SAXException;

public class OkHttpPostXml
{
    private String xml;
    private String url;

    /**
     * Content type sent with every payload; it names no charset.
     */
    public final static MediaType XML = MediaType.parse("text/xml");
    private Handler ui_handler = new Handler( Looper.getMainLooper() );
    private Object handler;
    private String callback_function;
    private final String TAG = "OkHttpPostXml";
    private View bar;

    /**
     * Argument order differs between the constructors: xml precedes url here but follows it in the
     * five-argument form. Both are Strings, so a swap compiles without error.
     */
    public OkHttpPostXml( Object handler, String callback_function, String xml, String url )
    {
        this.handler = handler;
        this.callback_function = callback_function;
        this.url = url;
        this.xml = xml;

        try
        {
            run();
        }
        catch ( IOException e )
        {
            xml_callback(e.getMessage());
        }
    }

    /**
     * Shows bar before sending; each completion path reaches an xml_callback overload, which hides
     * it.
     */
    public OkHttpPostXml( Object handler, String callback_function, String url, String xml, View bar )
    {
        this.handler = handler;
        this.callback_function = callback_function;
        this.url = url;
        this.xml = xml;
        this.bar = bar;

        if (this.bar != null)
            this.bar.setVisibility(View.VISIBLE);

        try
        {
            run();
        }
        catch ( IOException e )
        {
            xml_callback(e.getMessage());
        }
    }

    private void run() throws IOException {
        OkHttpClient client = new OkHttpClient();

        // Wraps the string as the request body under the text/xml content type.
        RequestBody body = RequestBody.create(XML,xml);
        // URL and body are passed to IRIS_Common.Log_me before the request is sent.
        IRIS_Common.Log_me("url:"+url);
        IRIS_Common.Log_me("body:"+body);

        Request httpRequest = new Request.Builder().url(url).post(body).build();

        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Error
                ui_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        xml_callback(e.getMessage());
                        call.cancel();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String myResponse;
                try {
                    myResponse = response.body().string();
                } catch (IOException e) {
                    // A body cut off while it is read is reported as a failed request.
                    onFailure(call, e);
                    return;
                }

                ui_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        XmlDom xml = null;
                        try {
                            // Parsing runs on the UI thread; a SAXException delivers its message
                            // as a String and leaves xml null, so only one callback fires.
                            xml = new XmlDom( myResponse );
                        }
                        catch ( SAXException e ){
                            xml_callback(e.getMessage());
                        }
                        if (xml != null)
                            xml_callback( xml  );
                    }
                });
            }
        });
    }

    private void xml_callback( XmlDom xml )
    {
        if (bar != null)
            bar.setVisibility(View.GONE);

        try
        {
            invokeMethod( xml );
        }
        catch( Exception e )
        {
            Log.w(TAG, ">>> xml_callback Exception "+e.getMessage() );
        }
    }

    private void xml_callback( String error )
    {
        if (bar != null)
            bar.setVisibility(View.GONE);

        try
        {
            invokeMethod( error );
        }
        catch( Exception e )
        {
            Log.w(TAG, ">>> xml_callback Exception "+e.getMessage() );
        }
    }

    /**
     * Looks up a public one-parameter method named callback_function, typed XmlDom when the
     * argument is a parsed document and String otherwise. If it is missing, an XmlDom-typed method
     * of that name is tried, and a second miss is only logged. Exceptions from invoke reach the
     * calling xml_callback, which logs them.
     */
    private Object invokeMethod( Object ... args) throws Exception
    {
        // Without a target or method name the result is discarded.
        if( handler==null ) return null;
        if( callback_function==null ) return null;

        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = args[0] instanceof XmlDom ? XmlDom.class : String.class;
        try {
            Method method = handler.getClass().getMethod( callback_function, parameterTypes );
            return method.invoke( handler, args);
        }
        catch(
                NoSuchMethodException either )
        {}

        Class[] callback_params = new Class[1];
        callback_params[0] = XmlDom.class;
        try {
            Method method = handler.getClass().getMethod( callback_function, callback_params );
            return method.invoke( handler, args);
        }
        catch(
                NoSuchMethodException both )
        {
            Log.w(TAG, ">>> invokeMethod NoSuchMethodException "+both.getMessage() );
        }

        return null;
    }
}
