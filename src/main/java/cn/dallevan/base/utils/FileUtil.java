/*
 * File helpers that return success flags: deleteIfExist gives false when the file is absent or the
 * delete fails, and ensureFolder also creates missing parent directories.
 */
package cn.dallevan.base.utils;

import cn.dallevan.base.path.FilePath;

import java.io.File;

public class FileUtil {

	public static boolean deleteIfExist(FilePath path) {
		return deleteIfExist(path.toString());
	}

	public static boolean deleteIfExist(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	// 目录存在或创建成功时为 true
	public static boolean ensureFolder(FilePath path) {
		File folder = new File(path.toString());
		return folder.isDirectory() || folder.mkdirs();
	}
}
