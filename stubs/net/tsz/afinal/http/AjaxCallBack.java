// Stand-in for the afinal library's AjaxCallBack (not served by any registry): the callbacks FinalHttp delivers on the main thread; subclasses override the ones they need.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Called before the request is sent. */
    public void onStart() {
    }

    /** Progress of reading the response: count is its length (-1 when unknown), current the bytes read so far. */
    public void onLoading(long count, long current) {
    }

    /** Called with the response body when the server answered with a 2xx status. */
    public void onSuccess(T t) {
    }

    /** Called when the request failed: errorNo is the HTTP status (0 when no response came), strMsg the body or the error's message. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
