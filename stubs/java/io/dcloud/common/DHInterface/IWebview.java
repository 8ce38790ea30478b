// Stand-in for the DCloud HTML5+ runtime's io.dcloud.common.DHInterface.IWebview: the page that
// calls IFeature.execute; the app's feature calls nothing on it.
package io.dcloud.common.DHInterface;

public interface IWebview {
}
