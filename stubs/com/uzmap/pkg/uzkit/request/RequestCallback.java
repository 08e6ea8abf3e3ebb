// Stand-in for the app engine SDK's class of the same name, which no registry serves.
package com.uzmap.pkg.uzkit.request;

public interface RequestCallback {

    /** Called once when the request ends; on failure the result's data is null. */
    void onFinish(HttpResult result);
}
