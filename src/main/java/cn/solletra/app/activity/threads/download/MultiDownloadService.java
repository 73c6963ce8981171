/*
 * Downloads one URL into a file named after the URL's last path segment, using parallel ranged
 * requests. downloader first fetches the length, pre-sizes the file, splits it into contiguous
 * byte ranges and starts one thread per range, each seeking to its offset in the same file. It
 * joins all threads and then rethrows the first recorded error. Progress from all threads adds
 * into one counter through the synchronized append, which reports the running total to the
 * listener.
 */
package cn.solletra.app.activity.threads.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载: 按 Range 把文件分成 threadCount 段, 每段一个线程写入同一文件.
 */
public class MultiDownloadService {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	private final String url;
	private final File saveFile;
	private final int threadCount;

	private volatile int fileSize;
	/**
	 * Guarded by append's lock and reset at the start of each downloader call.
	 */
	private int downloaded;

	public MultiDownloadService(String url, File dir, int threadCount) {
		this.url = url;
		this.threadCount = Math.max(1, threadCount);
		this.saveFile = new File(dir, fileName(url));
	}

	/**
	 * 文件大小; 在 downloader() 开始联网后才有效, 之前为 0
	 */
	public int getFilesize() {
		return fileSize;
	}

	/**
	 * 下载文件, 阻塞直到全部完成; 任一段失败则抛出异常
	 */
	public void downloader(final DownloadListener listener) throws Exception {
		fileSize = readFileSize();
		downloaded = 0;

		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		try {
			// Pre-sizing lets every thread seek to its own offset and write without waiting for
			// earlier ranges.
			raf.setLength(fileSize);
		} finally {
			raf.close();
		}

		// Capping the count by the size keeps each block at least one byte. For example, size 10
		// with 3 threads gives block 3 and the ranges 0-2, 3-5 and 6-9, the last taking the
		// remainder; size 2 with 5 threads gives 2 threads of one byte each.
		int count = Math.min(threadCount, fileSize);
		int block = fileSize / count;
		// Each thread writes only its own slot; the slots are read after join, which makes those
		// writes visible here.
		final Exception[] errors = new Exception[count];
		Thread[] threads = new Thread[count];
		for (int i = 0; i < count; i++) {
			final int index = i;
			final int start = i * block;
			final int end = (i == count - 1) ? fileSize - 1 : start + block - 1;
			threads[i] = new Thread() {
				public void run() {
					try {
						downloadPart(start, end, listener);
					} catch (Exception e) {
						errors[index] = e;
					}
				}
			};
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		for (Exception e : errors) {
			if (e != null) {
				// The errors are checked in range order, so the lowest-index failure is thrown and
				// any others are dropped.
				throw e;
			}
		}
	}

	/* 取文件长度 */
	private int readFileSize() throws IOException {
		HttpURLConnection conn = open();
		try {
			// A full GET is used only for its Content-Length header; disconnect in the finally
			// closes it without the body being read.
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			int len = conn.getContentLength();
			// A missing length (-1) or zero is rejected because the split below needs a positive
			// size.
			if (len <= 0) {
				throw new IOException("unknown file size: " + url);
			}
			return len;
		} finally {
			conn.disconnect();
		}
	}

	/* 下载 [start, end] 这一段 */
	private void downloadPart(int start, int end, DownloadListener listener)
			throws IOException {
		HttpURLConnection conn = open();
		RandomAccessFile raf = null;
		try {
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			int code = conn.getResponseCode();
			// 服务器不支持 Range 时只接受整文件一段的情况
			boolean whole = start == 0 && end == fileSize - 1;
			if (code != HttpURLConnection.HTTP_PARTIAL
					&& !(code == HttpURLConnection.HTTP_OK && whole)) {
				throw new IOException("HTTP " + code + " for range " + start + "-" + end);
			}
			raf = new RandomAccessFile(saveFile, "rw");
			raf.seek(start);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int remaining = end - start + 1;
			int len;
			while (remaining > 0
					&& (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
				raf.write(buffer, 0, len);
				remaining -= len;
				append(len, listener);
			}
			in.close();
			// The stream ended before the range was filled, so the file would be left incomplete.
			if (remaining > 0) {
				throw new IOException("connection closed early, range " + start + "-" + end);
			}
		} finally {
			if (raf != null) {
				raf.close();
			}
			conn.disconnect();
		}
	}

	/* 累加总进度并回调; 放在同步块里以保证回调的数值递增 */
	private synchronized void append(int len, DownloadListener listener) {
		downloaded += len;
		if (listener != null) {
			listener.currentDownLen(downloaded);
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/* url 最后一段作为文件名 */
	private static String fileName(String url) {
		String path = url;
		// The query and fragment are stripped before taking the text after the last "/". For
		// example "a/b/x.apk?v=2#top" gives "x.apk", and a URL ending in "/" falls back to
		// "download.tmp".
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		int hash = path.indexOf('#');
		if (hash >= 0) {
			path = path.substring(0, hash);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : "download.tmp";
	}
}
