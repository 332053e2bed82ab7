/*
 * A SOAP 1.1 client for two configuration queries, each sending a session token and returning a
 * typed array. Each public operation passes execute an anonymous IWcfMethod that builds the
 * request envelope and later turns the response body into the result type through getResult.
 * execute opens a fresh transport for every call, writes a value derived from the envelope into
 * the shared MESSAGE-TOKEN header, sends the request, optionally logs the dumps, and raises SOAP
 * faults as exceptions. The Async variants run the same synchronous call on an AsyncTask and
 * report to the optional callback.
 */
package pl.renrevan.mctreader.soap;

import android.os.AsyncTask;
import android.util.Log;

import com.easywsdl.exksoap2.transport.AdvancedHttpTransportSE;
import com.easywsdl.exksoap2.transport.AdvancedHttpsTransportSE;
import com.easywsdl.exksoap2.ws_specifications.profile.WS_Profile;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.Transport;

import pl.renrevan.mctreader.Utils.Utils;

public class BasicHttpBinding_IConfigurationQueryService extends Utils {

    String url = "";
    int timeOut = Utils.getTimeOut();
    /**
     * Order matters: index 0 is CLIENT-NAME and index 1 is MESSAGE-TOKEN, which execute overwrites
     * by position for every request, so inserting a header ahead of them would overwrite the wrong
     * one.
     */
    public List<HeaderProperty> httpHeaders = new ArrayList<HeaderProperty>();
    /**
     * Copied to the transport's debug flag on each call, which makes execute log the request and
     * response dumps.
     */
    public boolean enableLogging;
    /**
     * Copied into every envelope made by createEnvelope.
     */
    public boolean createClassesForAny = false;
    /**
     * May be null, as with the no-argument constructor; the async task then reports to no one.
     */
    IServiceEvents callback;

    public BasicHttpBinding_IConfigurationQueryService() {
        this(null, "", Utils.getTimeOut());
    }

    public BasicHttpBinding_IConfigurationQueryService(IServiceEvents callback) {
        this(callback, "", Utils.getTimeOut());
    }

    public BasicHttpBinding_IConfigurationQueryService(IServiceEvents callback, String url) {
        this(callback, url, Utils.getTimeOut());
    }

    /**
     * The other constructors delegate here, so every instance starts with exactly the two headers,
     * the token value empty until the first call.
     */
    public BasicHttpBinding_IConfigurationQueryService(IServiceEvents callback, String url, int timeOut) {
        this.callback = callback;
        this.url = url;
        this.timeOut = timeOut;
        httpHeaders.add(new HeaderProperty("CLIENT-NAME", "VISO MOBILE"));
        httpHeaders.add(new HeaderProperty("MESSAGE-TOKEN", ""));
    }

    /**
     * An https URL is split into host, port and path for the HTTPS transport, while any other
     * scheme passes the whole URL string to the plain HTTP transport. A URISyntaxException yields
     * null.
     */
    protected Transport createTransport() {
        try {
            URI uri = new URI(url);
            if (uri.getScheme().equalsIgnoreCase("https")) {
                int port = uri.getPort() > 0 ? uri.getPort() : 443;
                return new AdvancedHttpsTransportSE(uri.getHost(), port, uri.getPath(), timeOut);

            } else {
                return new AdvancedHttpTransportSE(url, timeOut);
            }
        } catch (URISyntaxException use) {
            return null;
        }
    }

    protected ExtendedSoapSerializationEnvelope createEnvelope() {
        ExtendedSoapSerializationEnvelope envelope = new ExtendedSoapSerializationEnvelope(ExtendedSoapSerializationEnvelope.VER11);
        envelope.createClassesForAny = createClassesForAny;
        return envelope;
    }

    /**
     * Any transport that is not the plain HTTP one is cast to the HTTPS type. The list returned by
     * call is ignored by execute, which reads the envelope instead.
     */
    protected List sendRequest(String methodName, ExtendedSoapSerializationEnvelope envelope, Transport transport, WS_Profile ws) throws Exception {
        if (transport instanceof AdvancedHttpTransportSE)
            return ((AdvancedHttpTransportSE) transport).call(methodName, envelope, httpHeaders, null,ws);
        else
            return ((AdvancedHttpsTransportSE) transport).call(methodName, envelope, httpHeaders, null, ws);
    }

    /**
     * Returns null when source is null or nothing matches resultName. A named property is
     * preferred: for a response object holding "GetGlobalCommandsResult", that property is
     * converted, or null is returned if its value is null. Otherwise the source itself is
     * converted when its own name equals resultName.
     */
    Object getResult(Class destObj, Object source, String resultName,
                     ExtendedSoapSerializationEnvelope __envelope) throws Exception {

        if (source == null)
            return null;
        if (source instanceof SoapPrimitive) {
            SoapPrimitive soap = (SoapPrimitive) source;
            if (soap.getName().equals(resultName)
                    ) {
                Object instance = __envelope.get(source, destObj, false);

                return instance;
            }
        } else {
            SoapObject soap = (SoapObject) source;
            if (soap.hasProperty(resultName)) {
                Object j = soap.getProperty(resultName);
                if (j == null)
                    return null;
                Object instance = __envelope.get(j, destObj, false);

                return instance;
            }
            else if (soap.getName().equals(resultName)) {
                Object instance = __envelope.get(source, destObj, false);

                return instance;
            }
        }

        return null;
    }

    /**
     * Sends the token as a string element "sessionToken" in the configuration namespace and reads
     * the array from "GetGlobalCommandsResult"; exceptions from transport, faults or conversion
     * propagate to the caller.
     */
    public ArrayOfGlobalCommandData GetGlobalCommands(final UUID sessionToken)
            throws Exception { WS_Profile ws = new WS_Profile();
        return (ArrayOfGlobalCommandData) execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                String namespace = "http://www.vendor.example/configuration";

                SoapObject __soapReq = new SoapObject(namespace, "GetGlobalCommands");
                envelope.setOutputSoapObject(__soapReq);

                {
                    PropertyInfo __info = new PropertyInfo();


                    __info.namespace = namespace;
                    __info.name = "sessionToken";

                    __info.type = PropertyInfo.STRING_CLASS;

                    // A null token is replaced with the NullSkip marker rather than being set as a
                    // null value.
                    __info.setValue(sessionToken != null ? sessionToken : SoapPrimitive.NullSkip);

                    __soapReq.addProperty(__info);
                }
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result)
                    throws Exception {
                return (ArrayOfGlobalCommandData) getResult(ArrayOfGlobalCommandData.class, result, "GetGlobalCommandsResult", envelope);
            }
        }, "http://www.vendor.example/configuration/IConfigurationQueryService/GetGlobalCommands", ws);
    }

    /**
     * Does not throw; failures arrive in the OperationResult's Exception field, tagged with the
     * method name "GetGlobalCommands".
     */
    public AsyncTask<Void, Void, OperationResult<ArrayOfGlobalCommandData>>
    GetGlobalCommandsAsync(final UUID sessionToken) {
        return executeAsync(new Functions.IFunc<ArrayOfGlobalCommandData>() {
            public ArrayOfGlobalCommandData Func() throws Exception {
                return GetGlobalCommands(sessionToken);
            }
        }, "GetGlobalCommands");
    }

    /**
     * Same request shape as GetGlobalCommands, differing only in the operation name, the SOAP
     * action and the result element "GetCredentialsBySessionResult".
     */
    public ArrayOfCredentialData GetCredentialsBySession(final UUID sessionToken)
            throws Exception { WS_Profile ws = new WS_Profile();
        return (ArrayOfCredentialData) execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                String namespace = "http://www.vendor.example/configuration";

                SoapObject __soapReq = new SoapObject(namespace, "GetCredentialsBySession");
                envelope.setOutputSoapObject(__soapReq);

                {
                    PropertyInfo __info = new PropertyInfo();


                    __info.namespace = namespace;
                    __info.name = "sessionToken";

                    __info.type = PropertyInfo.STRING_CLASS;

                    __info.setValue(sessionToken != null ? sessionToken : SoapPrimitive.NullSkip);

                    __soapReq.addProperty(__info);
                }
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result)
                    throws Exception {
                return (ArrayOfCredentialData) getResult(ArrayOfCredentialData.class, result, "GetCredentialsBySessionResult", envelope);
            }
        }, "http://www.vendor.example/configuration/IConfigurationQueryService/GetCredentialsBySession", ws);
    }

    public AsyncTask<Void, Void, OperationResult<ArrayOfCredentialData>>
    GetCredentialsBySessionAsync(final UUID sessionToken) {
        return executeAsync(new Functions.IFunc<ArrayOfCredentialData>() {
            public ArrayOfCredentialData Func() throws Exception {
                return GetCredentialsBySession(sessionToken);
            }
        }, "GetCredentialsBySession");
    }


    /**
     * execute calls CreateSoapEnvelope before sending and ProcessResult only after a non-fault
     * response.
     */
    interface IWcfMethod {
        ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;

        Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception;
    }

    protected Object execute(IWcfMethod wcfMethod, String methodName,WS_Profile ws) throws Exception {
        Transport __httpTransport = createTransport();
        // Must be set before sending, or the transport keeps no dumps for the finally block to
        // log.
        __httpTransport.debug = enableLogging;
        ExtendedSoapSerializationEnvelope envelope = wcfMethod.CreateSoapEnvelope();
        // The header can only be set after the envelope exists because its value is computed from
        // that envelope.
        try {
            // the second header (MESSAGE-TOKEN) carries the encrypted request data
            httpHeaders.get(1).setValue(createAndEncryptRequestData(envelope));

            sendRequest(methodName, envelope, __httpTransport, ws);
        } finally {
            if (__httpTransport.debug) {
                if (__httpTransport.requestDump != null)
                    Log.i("requestDump", __httpTransport.requestDump);
                if (__httpTransport.responseDump != null)
                    Log.i("responseDump", __httpTransport.responseDump);
            }
        }

        // bodyIn holds either the parsed response body or a SoapFault.
        Object result = envelope.bodyIn;

        if (result instanceof SoapFault) {
            // The fault is thrown instead of passed to ProcessResult, so callers of the
            // synchronous methods see it as an exception.
            Exception ex = convertToException((SoapFault) result, envelope);
            throw ex;
        }

        return wcfMethod.ProcessResult(envelope, result);

    }

    /**
     * Wraps a synchronous operation; onPreExecute and onPostExecute run on the thread AsyncTask
     * uses for them, while doInBackground runs the operation off that thread.
     */
    protected <T> AsyncTask<Void, Void, OperationResult<T>> executeAsync(final Functions.IFunc<T> operation, final String methodName) {
        AsyncTask<Void, Void, OperationResult<T>> task = new AsyncTask<Void, Void, OperationResult<T>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Starting and Completed run on the UI thread, only when a callback is set (the
                // no-argument constructor sets none).
                if (callback != null) callback.Starting();
            }

            // Any Exception is caught and stored, so the task always completes with a result.
            // MethodName is assigned before the call, so it is present even when Func fails.
            protected OperationResult<T> doInBackground(Void... voids) {
                OperationResult<T> result = new OperationResult<T>();
                try {
                    result.MethodName = methodName;
                    T res = operation.Func();
                    result.Result = res;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.Exception = ex;
                }
                return result;
            }

            @Override
            protected void onPostExecute(OperationResult<T> result) {
                super.onPostExecute(result);
                // Completed receives the result whether it holds a value or an exception; callers
                // must check both fields.
                if (callback != null) callback.Completed(result);
            }
        };

        // execute starts the task at once; the returned task lets the caller wait on or cancel it.
        return task.execute();
    }

    /**
     * Returns the fault unchanged; a subclass can override this to map faults to other exception
     * types.
     */
    protected Exception convertToException(SoapFault soapFault, ExtendedSoapSerializationEnvelope envelope) {

        return soapFault;
    }


}
