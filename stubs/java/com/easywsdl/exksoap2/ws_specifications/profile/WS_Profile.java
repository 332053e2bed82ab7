// Stand-in for com.easywsdl.exksoap2.ws_specifications.profile.WS_Profile of the EasyWSDL ExKsoap2
// library (no registry serves it): the set of WS-* extensions of a call. The app enables none.
package com.easywsdl.exksoap2.ws_specifications.profile;

public class WS_Profile {
    public WS_Profile() {
    }
}
