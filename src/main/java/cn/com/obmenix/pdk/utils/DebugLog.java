/*
 * Static switches gate logging to Logcat at five levels and to timestamped text files on external
 * storage. Each Logcat method checks the master switch first, then its own level switch; the
 * master switch starts false, so nothing is logged until setEnabled(true) is called. logToFile
 * builds a directory under external storage and passes it to appendToFile, which checks
 * fileEnabled. All switches are static fields shared by every caller.
 */
package cn.com.obmenix.pdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 自定义 Log 工具，日志输出到 Logcat 或文件。
 *
 */
public final class DebugLog {

	/**
	 * Master switch, false by default; every log method except appendToFile returns without output
	 * while it is false.
	 */
	private static boolean enabled;
	private static boolean verboseEnabled = true;
	private static boolean debugEnabled = true;
	private static boolean infoEnabled = true;
	private static boolean warnEnabled = true;
	private static boolean errorEnabled = true;
	/**
	 * Checked only in appendToFile, so it also blocks callers that use that method directly.
	 */
	private static boolean fileEnabled = true;

	/**
	 * 输出Debug日志开关
	 */
	public static void setDebugEnabled(boolean debugEnabled) {
		DebugLog.debugEnabled = debugEnabled;
	}

	/**
	 * 输出Error日志开关
	 */
	public static void setErrorEnabled(boolean errorEnabled) {
		DebugLog.errorEnabled = errorEnabled;
	}

	/**
	 * 是否输出日志到文件。
	 */
	public static void setFileEnabled(boolean fileEnabled) {
		DebugLog.fileEnabled = fileEnabled;
	}

	/**
	 * 输出总开关
	 */
	public static void setEnabled(boolean enabled) {
		DebugLog.enabled = enabled;
	}

	/**
	 * 输出Info日志开关
	 */
	public static void setInfoEnabled(boolean infoEnabled) {
		DebugLog.infoEnabled = infoEnabled;
	}

	/**
	 * 输出Verbose日志开关
	 */
	public static void setVerboseEnabled(boolean verboseEnabled) {
		DebugLog.verboseEnabled = verboseEnabled;
	}

	/**
	 * 输出Warn日志开关
	 */
	public static void setWarnEnabled(boolean warnEnabled) {
		DebugLog.warnEnabled = warnEnabled;
	}

	/**
	 * 调试日志
	 * 
	 * @param tag
	 *            模块名
	 * @param msg
	 *            日志内容
	 */
	public static void logDebug(String tag, String msg) {
		if (enabled && debugEnabled) {
			// A null message is logged as the text "null" instead of being passed on as null.
			if (msg == null) {
				msg = "null";
			}
			Log.d(tag, msg);
		}
	}

	/**
	 * 错误日志
	 * 
	 * @param tag
	 *            模块名
	 * @param msg
	 *            日志内容
	 */
	public static void logError(String tag, String msg) {
		if (enabled && errorEnabled) {
			if (msg == null) {
				msg = "null";
			}
			Log.e(tag, msg);
		}
	}

	/**
	 * 提示信息日志
	 * 
	 * @param tag
	 *            模块名
	 * @param msg
	 *            日志内容
	 */
	public static void logInfo(String tag, String msg) {
		if (enabled && infoEnabled) {
			if (msg == null) {
				msg = "null";
			}
			Log.i(tag, msg);
		}
	}

	/**
	 * 日志信息输出到外部存储 obmenix/log 目录下名为<code>tag</code>的文件中
	 */
	public static void logToFile(String tag, String msg) {
		if (!enabled) {
			return;
		}
		// The tag becomes the file name, so each tag gets its own file in the obmenix/log
		// directory under external storage.
		appendToFile(Environment.getExternalStorageDirectory()
				.getPath() + "/obmenix/log", tag, msg);
	}

	/**
	 * 啰嗦的日志信息
	 * 
	 * @param tag
	 *            模块名
	 * @param msg
	 *            日志内容
	 */
	public static void logVerbose(String tag, String msg) {
		if (enabled && verboseEnabled) {
			if (msg == null) {
				msg = "null";
			}
			Log.v(tag, msg);
		}
	}

	/**
	 * 警告日志
	 * 
	 * @param tag
	 *            模块名
	 * @param msg
	 *            日志内容
	 */
	public static void logWarn(String tag, String msg) {
		if (enabled && warnEnabled) {
			if (msg == null) {
				msg = "null";
			}
			Log.w(tag, msg);
		}
	}

	/**
	 * 将字符串<code>content</code>追加到<code>dir</code>目录下名为<code>file</code>的文件中。
	 * 
	 * @param dir
	 *            文件所在的目录。
	 * @param file
	 *            接收字符串<code>content</code>的文件。
	 * @param content
	 *            要输出的字符串。
	 */
	public static void appendToFile(String dir, String file, String content) {
		if(!fileEnabled) {
			return;
		}
		
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			// Also creates missing parent directories; if the directory still cannot be made, the
			// writer below fails with an IOException that is caught and printed.
			dirFile.mkdirs();
		}

		File logFile = new File(dir + File.separator + file);
		if (!logFile.exists()) {
			try {
				// A failure here is only printed; the append-mode writer below creates the file
				// when it can.
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileWriter writer = null;
		try {
			// Append mode keeps earlier entries; each entry is a line break, then a yyyy-MM-dd
			// HH:mm:ss timestamp, a full-width colon and the content.
			writer = new FileWriter(logFile, true);
			writer.write("\n");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timeStr = sdf.format(new Date());
			writer.write(timeStr + "：" + content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The writer is still null when its constructor threw, so there is nothing to close.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
