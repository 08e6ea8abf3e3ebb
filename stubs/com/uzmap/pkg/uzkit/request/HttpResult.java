// Stand-in for the app engine SDK's class of the same name, which no registry serves.
package com.uzmap.pkg.uzkit.request;

public class HttpResult {

    /** The response body as text, or null when the request failed. */
    public String data;
}
