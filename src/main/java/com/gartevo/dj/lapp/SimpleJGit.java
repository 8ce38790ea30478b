package com.gartevo.dj.lapp;

import java.io.File;

import org.eclipse.jgit.api.Git;

import com.galrazo.library.utils.LogUtils;

/**
 * The local git copy of one light app: create() clones remoteUrl into localPath unless a
 * repository is already there, pull() brings it up to date.
 */
public class SimpleJGit {
	private static final String TAG = "SimpleJGit";

	private String localPath;
	private String remoteUrl;

	public SimpleJGit(String localPath, String remoteUrl) {
		this.localPath = localPath;
		this.remoteUrl = remoteUrl;
	}

	/**
	 * True when the local repository exists afterwards.
	 */
	public boolean create() {
		File dir = new File(localPath);
		if (new File(dir, ".git").exists()) {
			return true;
		}
		try {
			dir.mkdirs();
			Git git = Git.cloneRepository().setURI(remoteUrl).setDirectory(dir).call();
			git.close();
			return true;
		} catch (Exception e) {
			LogUtils.e(TAG, "clone " + remoteUrl + " failed: " + e);
			return false;
		}
	}

	/**
	 * True when the pull succeeded.
	 */
	public boolean pull() {
		Git git = null;
		try {
			git = Git.open(new File(localPath));
			return git.pull().call().isSuccessful();
		} catch (Exception e) {
			LogUtils.e(TAG, "pull " + localPath + " failed: " + e);
			return false;
		} finally {
			if (git != null) {
				git.close();
			}
		}
	}
}
