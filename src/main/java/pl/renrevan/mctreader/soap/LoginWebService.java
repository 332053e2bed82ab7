/*
 * Sends a Login request with the user's login and password to an authentication endpoint built
 * from stored preferences, and turns the LoginResult element into text. The request is assembled
 * by hand in an anonymous IWcfMethod rather than from a wrapper class. It runs through the
 * inherited execute of the configuration binding, and every exception ends in a printed stack
 * trace.
 */
package pl.renrevan.mctreader.soap;

import android.content.Context;

import com.easywsdl.exksoap2.ws_specifications.profile.WS_Profile;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.settings;

/**
 * Logs in to the integration server at the address in the preferences
 * (http://ip:port/Authentication, operation Login) and returns the session GUID.
 */
public class LoginWebService {

    public LoginWebService() {
    }

    /**
     * The session GUID as text; null when the server refuses the login or cannot be reached.
     */
    public String loginWithString(final String login, final String password, Context context) {
        // Host and port are joined without any checks, so empty preferences give a URL with no
        // host or port.
        String url = "http://" + settings.getPref("prefintegrationserverip", context) + ":"
                + settings.getPref("prefintegrationserverport", context) + "/Authentication";
        BasicHttpBinding_IConfigurationQueryService service = new BasicHttpBinding_IConfigurationQueryService(null, url, Utils.getTimeOut());
        try {
            Object guid = service.execute(new BasicHttpBinding_IConfigurationQueryService.IWcfMethod() {
                public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                    // A plain SOAP 1.1 envelope is created here instead of calling the binding's
                    // createEnvelope.
                    ExtendedSoapSerializationEnvelope envelope = new ExtendedSoapSerializationEnvelope(ExtendedSoapSerializationEnvelope.VER11);
                    String namespace = "http://www.vendor.example/authentication";
                    SoapObject __soapReq = new SoapObject(namespace, "Login");
                    envelope.setOutputSoapObject(__soapReq);
                    String[] names = {"login", "password"};
                    String[] values = {login, password};
                    for (int i = 0; i < names.length; i++) {
                        PropertyInfo __info = new PropertyInfo();
                        __info.namespace = namespace;
                        __info.name = names[i];
                        __info.type = PropertyInfo.STRING_CLASS;
                        // A null login or password is sent as an empty string, so the request is
                        // still built and the server decides the outcome.
                        __info.setValue(values[i] != null ? values[i] : "");
                        __soapReq.addProperty(__info);
                    }
                    return envelope;
                }

                public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) {
                    // A result that is not a SoapObject throws ClassCastException, which the catch
                    // below turns into null.
                    return ((SoapObject) result).getProperty("LoginResult");
                }
            }, "http://www.vendor.example/authentication/IAuthenticationService/Login", new WS_Profile());
            return guid != null ? guid.toString() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
