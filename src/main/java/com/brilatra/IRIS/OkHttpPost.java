/*
 * Posts a map of parameters as an HTML form to a URL asynchronously. The XML reply goes to a
 * caller-supplied object by reflection. Either constructor stores the target, method name, URL and
 * parameters and immediately calls run, which builds the form body and enqueues the request.
 * OkHttp's callbacks post back to the main looper, where the optional progress view is hidden. The
 * target then receives an XmlDom on success or an error message String on network or parse
 * failure.
 */
package com.brilatra.IRIS;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.SAXException;

public class OkHttpPost
{
    /**
     * Form fields; each key and value is sent through its toString.
     */
    private Map<String, Object> params;
    private String url;

    private Handler ui_handler = new Handler( Looper.getMainLooper() );
    private Object handler;
    private String callback_function;
    private final String TAG = "OkHttpPost";
    private View bar;

    /**
     * Note the argument order: url comes before params here, but after them in the four-argument
     * constructor. Passing bar shows it for the duration of the request.
     */
    public OkHttpPost(Object handler, String callback_function, String url, Map<String, Object> params, View bar)
    {
        this.handler = handler;
        this.callback_function = callback_function;
        this.url = url;
        this.params = params;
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

    /**
     * Variant without a progress view; bar stays null, so the visibility calls in xml_callback are
     * skipped.
     */
    public OkHttpPost(Object handler, String callback_function, Map<String, Object> params, String url)
    {
        this.handler = handler;
        this.callback_function = callback_function;
        this.url = url;
        this.params = params;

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

        FormBody.Builder _body = new FormBody.Builder();
        // Fields are added in the map's iteration order, so a map yielding a=1 then b=2 is sent as
        // a=1&b=2.
        for (Map.Entry<String, Object> mapElement : params.entrySet())
        {
            String key = mapElement.getKey().toString();
            String value = mapElement.getValue().toString();
            // Each field, value included, is passed to IRIS_Common.Log_me before the request is
            // sent.
            IRIS_Common.Log_me( key+" "+value );
            _body.add( key, value );
        }

        FormBody body = _body.build();

        // Adding post(body) makes this a POST carrying the form's urlencoded content type.
        Request httpRequest = new Request.Builder().url(url).post(body).build();

        client.newCall(httpRequest).enqueue(new Callback()
        {
            @Override
            public void onFailure(final Call call, final IOException e)
            {
                // Error
                ui_handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        xml_callback( e.getMessage() );
                        call.cancel();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException
            {
                final String myResponse;
                try
                {
                    myResponse = response.body().string();
                }
                catch (IOException e)
                {
                    // A body cut off while it is read is reported as a failed request.
                    onFailure(call, e);
                    return;
                }

                ui_handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        XmlDom xml = null;
                        try
                        {
                            // Parsing happens on the UI thread. On a SAXException the message goes
                            // to the String callback and xml stays null, so the XmlDom callback
                            // does not also run.
                            xml = new XmlDom( myResponse );
                        }
                        catch ( SAXException e )
                        {
                            xml_callback(e.getMessage());
                        }
                        if (xml != null)
                            xml_callback( xml  );
                    }
                });
            }
        });
    }

    /**
     * Both xml_callback overloads hide the progress view first, so it disappears whether the
     * target method is found, is missing or throws.
     */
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
     * Chooses the target by the runtime type of the single argument, using public methods only:
     * XmlDom.class for a parsed document, String.class otherwise. When that signature is absent it
     * retries with an XmlDom parameter and logs the NoSuchMethodException if that is absent too.
     * Invocation exceptions propagate to xml_callback, which logs them.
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
