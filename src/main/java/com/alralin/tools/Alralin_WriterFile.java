/*
 * Reports whether external storage is in the read-write mounted state; any other state, read-only
 * included, gives false.
 */
package com.alralin.tools;

import android.os.Environment;

/**
 * SD卡文件工具
 */
public class Alralin_WriterFile {

	/**
	 * 是否存在（已挂载）SD卡
	 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
