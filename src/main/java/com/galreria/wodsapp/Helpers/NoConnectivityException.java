/*
 * An IOException whose message always reports that there is no network connectivity.
 */
package com.galreria.wodsapp.Helpers;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "There is no network connectivity";
    }
}
