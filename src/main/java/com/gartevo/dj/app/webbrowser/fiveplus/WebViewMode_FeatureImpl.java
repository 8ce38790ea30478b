/*
 * Serves as a plugin feature for the embedded web runtime that answers one synchronous action with
 * a fixed JavaScript value.
 */
package com.gartevo.dj.app.webbrowser.fiveplus;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

public class WebViewMode_FeatureImpl implements IFeature {

	@Override
	public void dispose(String appid) {
		
	}

	@Override
	public void init(AbsMgr mgr, String feaName) {
		        
	}

	@Override
	public String execute(IWebview pWebview, String action, String[] uniArgs) {
		// Any action other than "test" gets null back, and so do all other inputs.
		if("test".equals(action)) {
			return JSUtil.wrapJsVar("xxxxxxxxxx");
		}
		return null;
	}

}
