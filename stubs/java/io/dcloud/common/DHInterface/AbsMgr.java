// Stand-in for the DCloud HTML5+ runtime's io.dcloud.common.DHInterface.AbsMgr: the runtime's
// manager handed to IFeature.init; the app's feature calls nothing on it.
package io.dcloud.common.DHInterface;

public abstract class AbsMgr {
}
