/*
 * Holds a context so that createFile can wrap a path in a MediaFile on the content resolver,
 * delete it and recreate it as a directory. An IOException is ignored.
 */
package com.lanmeto.libcommon.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class MediaFileUtils {
	private Context mContext;
	private MediaFile mMediaFile;
	
	public MediaFileUtils(Context context) {
		mContext = context;
	}
	
	public void createFile(String targetPath){
		try {
			File targetFile = new File(targetPath);
			mMediaFile = new MediaFile(mContext.getContentResolver(), targetFile);
			mMediaFile.delete();
			mMediaFile.mkdir();
		} catch (IOException e) {
		}
	}
}
