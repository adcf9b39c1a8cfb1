// Stand-in for the Amplitude Android SDK (com.amplitude:android-sdk, not served here): hands out the one AmplitudeClient.
package com.amplitude.api;

public class Amplitude {

    private static AmplitudeClient instance;

    public static synchronized AmplitudeClient getInstance() {
        if (instance == null) {
            instance = new AmplitudeClient();
        }
        return instance;
    }
}
