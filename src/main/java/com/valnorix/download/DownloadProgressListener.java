/*
 * Callback through which a download reports its running byte total.
 */
package com.valnorix.download;

/**
 * 下载进度监听：size 为目前已经收到的字节数。
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
