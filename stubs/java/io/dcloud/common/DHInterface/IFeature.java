// Stand-in for the DCloud HTML5+ runtime's io.dcloud.common.DHInterface.IFeature: the plug-in
// interface the runtime (the host) loads a native feature through and calls.
package io.dcloud.common.DHInterface;

public interface IFeature {

    /** Called once when the runtime loads the feature under feaName. */
    void init(AbsMgr mgr, String feaName);

    /** A call from the page: the action name and its arguments; the result is a JS expression or null. */
    String execute(IWebview webview, String action, String[] args);

    /** Called when the app appid closes. */
    void dispose(String appid);
}
