/*
 * Adapts the hostname check in MusicSearchApi's companion to the JSSE HostnameVerifier interface
 * and returns its result unchanged.
 */
package com.evvolia.app.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class SearchHostnameVerifier implements HostnameVerifier {
    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String hostname, SSLSession session) {
        return MusicSearchApi.Companion.verifyHostname(hostname, session);
    }
}
