// Stand-in for the Hue Java SDK's PHHueParsingError (the SDK is not served by any registry): a part of a
// bridge's answer the SDK could not read.
package com.philips.lighting.model;

public class PHHueParsingError {
    private final String message;

    PHHueParsingError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
