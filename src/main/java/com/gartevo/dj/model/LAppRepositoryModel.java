/*
 * Records a lightweight app's repository version for one logged-in user, together with a status
 * flag. The status is STATUS_NORMAL or STATUS_UPDATING, though the setter takes any int.
 */
package com.gartevo.dj.model;

/**
 * 轻应用信息表
 * 
 */
public class LAppRepositoryModel {
	
	//状态
	public static final int STATUS_NORMAL = 0;                //正常
	public static final int STATUS_UPDATING = 1;           //正在更新     
	
	private String lAppId;                  //轻应用ID
        private String loginUid;                //登陆用户Uid
	private int repositoryVer;              //应用版本号
        private int status;                     //状态
	
	/**
	 * Status is not set here, so it starts at 0, which equals STATUS_NORMAL.
	 */
	public LAppRepositoryModel(String lAppId, String loginUid, int repositoryVer) {
		this.lAppId = lAppId;
                this.loginUid = loginUid;
		this.repositoryVer = repositoryVer;
	}

	public String getlAppId() {
		return lAppId;
	}

	public void setlAppId(String lAppId) {
		this.lAppId = lAppId;
	}

	public int getRepositoryVer() {
		return repositoryVer;
	}

	public void setRepositoryVer(int repositoryVer) {
		this.repositoryVer = repositoryVer;
	}

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
        
        public String getLoginUid() {
            return loginUid;
        }

        public void setLoginUid(String loginUid) {
            this.loginUid = loginUid;
        }
	
}
