/*
 * Downloads one HTTP resource into a file using several threads at once. The constructor makes a
 * GET request, requires a 200 answer with a positive Content-Length, and records the final address
 * after redirects and a file name. download() sizes the file, splits it into threadNum byte ranges
 * and starts one DownloadThread per range. Each thread writes at its own offset through its own
 * RandomAccessFile and adds its bytes to the shared downloadSize under the instance lock. The
 * volatile exit and error flags stop every read loop, and download() rethrows a recorded error
 * once all threads have joined.
 */
package com.valnorix.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 多线程文件下载器：构造时向服务器取文件大小和文件名（失败即抛出异常），
 * download() 把文件分成 threadNum 段，用 Range 请求同时下载到 saveDir 下的同一个文件里。
 */
public class FileDownloader {

	private static final int TIMEOUT = 9000; // 连接和读取超时（毫秒）
	/**
	 * Captures the value after filename= up to a quote or semicolon, with the quotes optional; for
	 * example attachment; filename="a b.mp3" yields a b.mp3.
	 */
	private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Every range request reuses this address, so it goes straight to the redirect target.
	 */
	private URL url;             // 下载地址（跟随重定向后的地址）
	private File saveDir;        // 保存目录
	private File saveFile;       // 保存的文件
	private int fileSize;        // 文件大小
	private int threadNum;       // 线程数
	/**
	 * Changed only inside the synchronized append, and reset to 0 at the start of each download().
	 */
	private int downloadSize;    // 已下载的字节数
	/**
	 * Never cleared, so after exit() any later download() on this instance reads nothing.
	 */
	private volatile boolean exit; // 停止下载
	/**
	 * Also never cleared; the first thread to fail makes the other threads leave their loops at
	 * their next check.
	 */
	private volatile Exception error; // 某一段下载失败的原因

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum)
			throws Exception {
		this.saveDir = fileSaveDir;
		// Counts below 1 are raised to 1, so the block division in download() never divides by
		// zero.
		this.threadNum = threadNum < 1 ? 1 : threadNum;
		// 空地址或格式不对的地址在这里抛出 MalformedURLException
		HttpURLConnection conn = open(new URL(downloadUrl));
		try {
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("服务器响应错误: " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the length is unknown or does not fit in an int; the
			// check below rejects that case.
			fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				throw new IOException("无法获取文件大小");
			}
			// Taken before getFileName, which reads url for its fallback name.
			url = conn.getURL();
			saveFile = new File(saveDir, getFileName(conn));
		} finally {
			// Runs whether or not a check above threw, so the probe connection is never left open.
			conn.disconnect();
		}
	}

	/** 文件大小（字节） */
	public int getFileSize() {
		return fileSize;
	}

	/** 停止下载，各线程在下一次读取时退出 */
	public void exit() {
		exit = true;
	}

	/**
	 * 开始下载，返回已下载的字节数；任何一段失败都抛出异常。
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// Setting the full length first lets each thread seek to its own offset; this handle is
		// closed at once because each thread opens its own.
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		try {
			raf.setLength(fileSize);
		} finally {
			raf.close();
		}
		downloadSize = 0;
		// Ceiling division: with fileSize 10 and 3 threads, block is 4 and the ranges are 0-3, 4-7
		// and 8-9.
		int block = (fileSize + threadNum - 1) / threadNum; // 每个线程下载的长度
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			int start = i * block;
			// With fileSize 2 and 3 threads, block is 1 and the third range is 2..1; that thread
			// returns at once.
			int end = Math.min(start + block, fileSize) - 1;
			threads[i] = new Thread(new DownloadThread(start, end, listener));
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		// A partial file is deleted before the failure is rethrown.
		if (error != null) {
			saveFile.delete();
			throw error;
		}
		// After exit() a short result is returned as is and the partial file is kept.
		if (!exit && downloadSize < fileSize) {
			saveFile.delete();
			throw new IOException("下载不完整: " + downloadSize + "/" + fileSize);
		}
		return downloadSize;
	}

	// 累加已下载的长度并通知监听者
	private synchronized void append(int size, DownloadProgressListener listener) {
		downloadSize += size;
		if (listener != null) {
			listener.onDownloadSize(downloadSize);
		}
	}

	/**
	 * Returns an unconnected connection, so callers can still add headers such as Range before the
	 * first response query.
	 */
	private HttpURLConnection open(URL u) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestMethod("GET");
		return conn;
	}

	// 文件名：先取 Content-Disposition 的 filename=，没有就取地址最后一段
	private String getFileName(HttpURLConnection conn) {
		String disposition = conn.getHeaderField("Content-Disposition");
		Matcher m = FILENAME.matcher(disposition == null ? "" : disposition);
		if (m.find()) {
			return m.group(1).trim();
		}
		String path = url.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 下载 [start, end] 这一段并写到文件的对应位置。
	 */
	private final class DownloadThread implements Runnable {
		private int start, end;
		private DownloadProgressListener listener;

		DownloadThread(int start, int end, DownloadProgressListener listener) {
			this.start = start;
			this.end = end;
			this.listener = listener;
		}

		@Override
		public void run() {
			// The range is empty when the file has fewer bytes than there are threads.
			if (start > end) {
				return;
			}
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				conn = open(url);
				// HTTP ranges include both ends, which matches the inclusive end computed in
				// download().
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// A server that ignores Range answers 200, and that fails here instead of writing
				// the whole body at this offset.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("分段下载失败: " + conn.getResponseCode());
				}
				raf = new RandomAccessFile(saveFile, "rw");
				raf.seek(start);
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				// left caps every read, so no more than end - start + 1 bytes are written even if
				// the server sends more.
				int left = end - start + 1;
				int len;
				while (!exit && error == null && left > 0
						&& (len = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
					raf.write(buffer, 0, len);
					left -= len;
					append(len, listener);
				}
				// The stream ended before the range was complete while no stop was requested.
				if (!exit && error == null && left > 0) {
					throw new IOException("分段数据不完整: " + start + "-" + end);
				}
			} catch (Exception e) {
				// Recording the exception here makes the other threads stop and makes download()
				// rethrow it.
				error = e;
			} finally {
				try {
					// A failed close is only printed, so it never replaces the error recorded
					// above.
					if (raf != null) raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) conn.disconnect();
			}
		}
	}
}
