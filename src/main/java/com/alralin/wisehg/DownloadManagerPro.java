package com.alralin.wisehg;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the progress of one DownloadManager download.
 */
public class DownloadManagerPro {
	
	/**
	 * The download provider's URI; an observer registered on it is told of every progress change.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	
	private DownloadManager downloadManager;
	
	public DownloadManagerPro(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}
	
	/**
	 * Returns downloaded bytes, total bytes and status. When the download is not found the result
	 * is {-1, -1, 0}; 0 is none of the DownloadManager.STATUS_* values.
	 */
	public int[] getBytesAndStatus(long downloadId) {
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			// An unknown id gives an empty cursor, which leaves the not-found values in place.
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				// The total size is -1 until DownloadManager learns it, so a running download can
				// report {n, -1, status}.
				bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			// The cursor is still closed when getColumnIndexOrThrow throws for a missing column.
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}
}
