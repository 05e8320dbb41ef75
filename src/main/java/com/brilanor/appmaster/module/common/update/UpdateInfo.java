/*
 * Plain holder of one update's details, with fields read and written directly within the package.
 */
package com.brilanor.appmaster.module.common.update;

class UpdateInfo {
	int type;
	int status;
	String version;
	String url;
	String description;
	long size;
	String filePath;
	String fileName;
	String md5;
	int retryCount;
	boolean forced;
	UpdateManager.UpdateSource source;
}
