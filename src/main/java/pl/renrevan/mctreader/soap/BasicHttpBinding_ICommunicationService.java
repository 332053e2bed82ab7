/*
 * Calls the server's RunGlobalCommand operation with a composite command ID, a credential ID and a
 * session token, and returns the integer result. An anonymous IWcfMethod builds the request
 * envelope and later unwraps the response. The inherited execute receives this IWcfMethod together
 * with the SOAP action and a new WS_Profile for each call.
 */
package pl.renrevan.mctreader.soap;

import com.easywsdl.exksoap2.ws_specifications.profile.WS_Profile;

import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The communication service of the integration server. Transport, headers and fault handling are
 * those of the configuration binding; the request and response are the RunGlobalCommand wrappers.
 */
public class BasicHttpBinding_ICommunicationService extends BasicHttpBinding_IConfigurationQueryService {

    public BasicHttpBinding_ICommunicationService(IServiceEvents callback, String url, int timeOut) {
        super(callback, url, timeOut);
    }

    public int RunGlobalCommand(final Integer compositeCommandId, final Integer credentialId, final UUID sessionToken)
            throws Exception { WS_Profile ws = new WS_Profile();
        // The result is cast to Integer and then unboxed, so a null RunGlobalCommandResult throws
        // NullPointerException here.
        return (Integer) execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                String namespace = "http://www.vendor.example/communication";

                SoapObject __soapReq = new SoapObject(namespace, "RunGlobalCommand");
                envelope.setOutputSoapObject(__soapReq);

                RunGlobalCommand request = new RunGlobalCommand();
                request.compositeCommandId = compositeCommandId;
                request.credentialId = credentialId;
                request.sessionToken = sessionToken;
                // The wrapper supplies each parameter's name, type and value by index, so the
                // child elements follow the wrapper's property order.
                for (int i = 0; i < request.getPropertyCount(); i++) {
                    PropertyInfo __info = new PropertyInfo();
                    request.getPropertyInfo(i, null, __info);
                    __info.setValue(request.getProperty(i));
                    __soapReq.addProperty(__info);
                }
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result)
                    throws Exception {
                // Only the RunGlobalCommandResult field of the parsed response wrapper is
                // returned.
                return new RunGlobalCommandResponse(result, envelope).RunGlobalCommandResult;
            }
        }, "http://www.vendor.example/communication/ICommunicationService/RunGlobalCommand", ws);
    }
}
