/*
 * Maps an update file path to a type code by its extension, and builds the local file name for a
 * given type code.
 */
package com.brilanor.appmaster.module.common.update;

import com.brilanor.appmaster.base.utils.Logger;

class UpdateFileUtil {

	static boolean isEnabled() {
		return false;
	}

	// Returns 2 for a full APK, 1 for a patch and -1 for anything else.
	static int getFileType(String filePath) {
		Logger.logDebug("UpdateUtil", " path=" + filePath);
		if (filePath.endsWith(".apk")) {
			return 2;
		} else if (filePath.endsWith(".patch")) {
			return 1;
		}
		return -1;
	}

	/**
	 * Only type 2 yields "AppMaster.apk"; 1, -1 or any other value yields "AppMaster.patch".
	 */
	static String buildFileName(int fileType) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("AppMaster");
		if (fileType == 2) {
			buffer.append(".apk");
		} else {
			buffer.append(".patch");
		}
		Logger.logDebug("UpdateUtil", " filename=" + buffer.toString());
		return buffer.toString();
	}
}
