/*
 * Sends an asynchronous HTTP GET as soon as an instance is constructed. The outcome goes to a
 * caller-supplied object by reflection. The constructor stores the target object, method name and
 * URL, optionally shows a progress view, then calls run, which enqueues the request on OkHttp's
 * worker threads. Both OkHttp callbacks post their work to the main looper, so the progress view
 * is hidden and the target method runs on the UI thread. A parsed reply reaches the target as an
 * XmlDom, and a network or parse failure reaches it as the error message String.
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.SAXException;

public class OkHttpGet
{
    private String url;
    /**
     * Bound to the main looper so that work posted from OkHttp's background threads runs on the UI
     * thread, where views may be touched.
     */
    private Handler ui_handler = new Handler( Looper.getMainLooper() );
    private Object handler;
    private String callback_function;
    private final String TAG = "OkHttpGet";
    private View bar;

    public OkHttpGet( Object handler, String callback_function, String url )
    {
        this.handler = handler;
        this.callback_function = callback_function;
        this.url = url;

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
     * Same as the three-argument constructor, but shows bar before the request starts; each
     * completion path goes through an xml_callback overload, which hides it again.
     */
    public OkHttpGet( Object handler, String callback_function, String url, View bar )
    {
        this.handler = handler;
        this.callback_function = callback_function;
        this.url = url;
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
        // A new client is built per request, so nothing such as a connection pool is shared
        // between calls.
        OkHttpClient client = new OkHttpClient();

        Request httpRequest = new Request.Builder().url(url).build();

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
                            // Parsing runs on the UI thread; a SAXException sends its message as a
                            // String and leaves xml null, so the XmlDom callback is skipped and
                            // only one callback fires.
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
     * Looks up a public method named callback_function on the handler's class with one parameter
     * matching the argument: XmlDom for a parsed document, String otherwise. If that is missing, a
     * one-parameter XmlDom method of that name is tried, and a second miss is only logged.
     * Exceptions thrown by invoke propagate to xml_callback, which logs them.
     */
    private Object invokeMethod( Object ... args) throws Exception
    {
        // Without a handler or method name the result is silently dropped.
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
