package com.norlavex.client.util;

import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's storage folders (see AppStorageUtil) and plain file operations on them.
 */
public class FileUtils {

	public static final String SDCARD_ROOT_STORE_DIR = AppStorageUtil.SDCARD_ROOT_STORE_DIR;
	public static final String ATTACHMENT_PATH = AppStorageUtil.STORED_ATTACHMENT_PATH;
	public static final String IMAGE_PATH = AppStorageUtil.STORED_IMAGE_PATH;
	public static final String SDCARD_IMAGE_STORE_DIR = AppStorageUtil.STORED_IMAGE_PATH;
	/** Short-lived images go in the cache root, which clearing the cache empties. */
	public static final String SDCARD_IMAGE_CACHE_DIR = AppStorageUtil.SDCARD_ROOT_STORE_DIR;
	public static final String SDCARD_VOICE_STORE_DIR = AppStorageUtil.STORED_VOICE_PATH;
	public static final String STORED_VIDEO_PATH = AppStorageUtil.STORED_VIDEO_PATH;

	static {
		// Cameras and recorders write straight into these folders, so they exist before any use.
		AppStorageUtil.createAppStorageFiles();
	}

	public boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static boolean isAttachmentFileExist(String fileName) {
		return new File(ATTACHMENT_PATH + fileName).exists();
	}

	public static void deleteGeneratedFile(String path) {
		new File(path).delete();
	}

	/**
	 * Copies source to target, replacing it. Returns false when the copy fails.
	 */
	public static boolean copyFile(File source, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			target.getParentFile().mkdirs();
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			DebugTool.error("copyFile " + source + " -> " + target, e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Without overwrite an existing target is kept and false is returned.
	 */
	public static boolean copyFile(String sourcePath, String targetPath, boolean overwrite) {
		File target = new File(targetPath);
		if (target.exists() && !overwrite) {
			return false;
		}
		return copyFile(new File(sourcePath), target);
	}

	/**
	 * The whole file, or null when it cannot be read.
	 */
	public static byte[] readFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			DebugTool.error("readFile " + path, e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Lower-case hex MD5 of the text; used as the local file name of an image URL.
	 */
	public static String getMD5Hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Size of the file as shown to the user, e.g. "1.50 MB".
	 */
	public static String getFileSize(String path) {
		return StringUtils.getStringBySize(new File(path).length());
	}

	/**
	 * Duration of the video prepared in the player, as "mm:ss".
	 */
	public static String getVideoFileTime(MediaPlayer player, String path) {
		int seconds = player.getDuration() / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Charset of a text file: from its byte order mark, else UTF-8 when the bytes are valid UTF-8,
	 * else GBK.
	 */
	public static String getFileCharacterEnding(String path) {
		byte[] data = readFile(path);
		if (data == null) {
			return "UTF-8";
		}
		if (data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF) {
			return "UTF-8";
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE) {
			return "UTF-16LE";
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF) {
			return "UTF-16BE";
		}
		try {
			Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}
