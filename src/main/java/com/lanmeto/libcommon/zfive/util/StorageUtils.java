/*
 * Reads storage volume paths and states by calling StorageManager methods looked up by name
 * through reflection. Any failure is swallowed and yields null: the method being absent, the call
 * throwing, or the path array being shorter than the index asked for.
 */
package com.lanmeto.libcommon.zfive.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class StorageUtils {
	
	/**
	 * 获取主存储路径
	 * @param context
	 * @return
	 */
	public static String getPrimaryVolumePath(Context context){
		StorageManager mStorageManager = null;
		try {
			mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			Class<?> storageVolumeClazz = StorageManager.class;
			Method getVolumePaths = storageVolumeClazz.getMethod("getVolumePaths");
			// Index 0 of the returned path array is taken as the primary volume.
			return ((String[]) getVolumePaths.invoke(mStorageManager))[0];
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取第二存储路径
	 * @param context
	 * @return
	 */
	public static String getSecondaryVolumePath(Context context){
		StorageManager mStorageManager = null;
		try {
			mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			Class<?> storageVolumeClazz = StorageManager.class;
			Method getVolumePaths = storageVolumeClazz.getMethod("getVolumePaths");
			// Index 1 is taken; on a device with one volume, the array access throws and null is
			// returned.
			return ((String[]) getVolumePaths.invoke(mStorageManager))[1];
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 获取存储状态
	 * @param context
	 * @return
	 */
	public String getVolumeState(Context context, String s){
		StorageManager mStorageManager = null;
		try {
			mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			Class<?> storageVolumeClazz = StorageManager.class;
			Method getVolumePaths = storageVolumeClazz.getMethod("getVolumeState", String.class);
			// s is passed as the volume path whose state string is returned.
			return (String)getVolumePaths.invoke(mStorageManager, s);
		} catch (Exception e) {
		}
		return null;
	}

}
