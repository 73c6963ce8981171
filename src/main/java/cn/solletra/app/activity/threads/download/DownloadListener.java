package cn.solletra.app.activity.threads.download;

/**
 * 下载进度回调
 */
public interface DownloadListener {
	/**
	 * @param size 目前已下载的总字节数
	 */
	void currentDownLen(int size);
}
