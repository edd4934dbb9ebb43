/*
 * On-disk key-value cache under the app's cache directory, with one shared instance per directory
 * path. Every typed put turns its value into bytes and goes through putBytes, which writes an
 * 8-byte expiry header before the data. Every typed get reads through getBytes, which checks that
 * header, deletes expired files and returns the rest. Both methods are synchronized on the
 * instance, so reads and writes on one cache don't interleave.
 */
package zc.android.utils.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import zc.android.utils.safety.MD5Util;

/**
 * 文件缓存，存放在应用缓存目录的 ACache 文件夹下，每个目录一个实例。
 * 每个 key 一个文件（文件名为 key 的MD5），文件开头8字节为过期时间（毫秒，0 为永不过期），其后为内容。
 * 过期后读取返回 null 并删除文件。
 */
public class ACache {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Keyed by absolute path, so every call for the same cache directory reuses one instance and
	 * its lock.
	 */
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		synchronized (instances) {
			ACache cache = instances.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				instances.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	private File file(String key) {
		// Hashing gives a fixed-length file name of hex characters only, whatever characters the
		// key contains.
		return new File(dir, MD5Util.getMD5ofStr(key));
	}

	/**
	 * 写入内容，saveTime 秒后过期（0 为永不过期）
	 */
	private synchronized void putBytes(String key, byte[] data, int saveTime) {
		// The directory is created on the first write; a read before that just finds no file.
		dir.mkdirs();
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(file(key)));
			// With saveTime 60 written at time T ms, the header is T + 60000; 1000L makes the
			// product a long, so large second counts don't overflow int.
			out.writeLong(saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0);
			out.write(data);
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取内容，不存在或已过期返回 null
	 */
	private synchronized byte[] getBytes(String key) {
		File file = file(key);
		if (!file.isFile()) {
			return null;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			long deadline = in.readLong();
			// 0 means no expiry. Past the deadline, the stream is closed before deleting, and in
			// is set to null so finally doesn't close it again.
			if (deadline != 0 && System.currentTimeMillis() > deadline) {
				in.close();
				in = null;
				file.delete();
				return null;
			}
			// The content length is the file length minus the 8-byte header.
			byte[] data = new byte[(int) file.length() - 8];
			in.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public synchronized void remove(String key) {
		file(key).delete();
	}

	public void put(String key, String value) {
		put(key, value, 0);
	}

	public void put(String key, String value, int saveTime) {
		putBytes(key, value.getBytes(UTF8), saveTime);
	}

	public String getAsString(String key) {
		byte[] data = getBytes(key);
		return data == null ? null : new String(data, UTF8);
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	public JSONArray getAsJSONArray(String key) {
		String str = getAsString(key);
		try {
			return str == null ? null : new JSONArray(str);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 保存图片（PNG），图片为 null 时删除该 key
	 */
	public void put(String key, Bitmap value) {
		// Passing null clears the key, so a later getAsBitmap returns null.
		if (value == null) {
			remove(key);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored by the encoder.
		value.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		putBytes(key, bytes.toByteArray(), 0);
	}

	public Bitmap getAsBitmap(String key) {
		byte[] data = getBytes(key);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public void put(String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			putBytes(key, bytes.toByteArray(), 0);
		} catch (IOException e) {
		}
	}

	public Object getAsObject(String key) {
		byte[] data = getBytes(key);
		if (data == null) {
			return null;
		}
		try {
			// Any failure, such as a class that can't be loaded or a corrupt stream, ends in null.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
