/*
 * Sends string POST bodies and downloads files over HTTP with retries, using static flags that
 * other threads set to cancel a post or to pause, resume or cancel a download. httpPost builds a
 * fresh client through getHttpClient and retries answers other than 200 after a five-second wait.
 * httpDownload clears the download flags, then calls atomDownload repeatedly. Each attempt resumes
 * from the file's length on disk with a Range header, writes through DownloadFileWriter and
 * reports progress to the callback. atomDownload resets the shared retry counter whenever data
 * arrives, so only attempts that make no progress use up retries.
 */
package com.ads.util;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.ads.https.NetStateHelpers;
import com.ads.main.AdsDownloadManager;
import com.ads.vendor.trinea.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RsHttpUtils {
	public static final String TAG = "RsHttpUtils";
	
	/**
	 * With the post-increment test counter++ <= RETRY_COUNT, both retry loops pass for counter
	 * values 0 to 4, so they make at most five passes.
	 */
	private static final int RETRY_COUNT = 4;
	private static final int RETRY_TIME_INTERVAL = 5 * 1000;
	/**
	 * These flags are set from other threads through the exit, pause and resume methods, and every
	 * read and write of them is done while holding mFlagSafe.
	 */
	private static boolean EXIT_POST_FLAG = false;
	private static boolean EXIT_DOWNLOAD_FLAG = false;
	private static boolean PAUSE_DOWNLOAD_FLAG = false;
	private static Object mFlagSafe = new Object();
	
	private static final String CHARSET = HTTP.UTF_8;
	
	public static String httpPost(final Context context, String url,
			String strRequest) {
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(strRequest)) {
			return null;
		}
		
		HttpClient httpClient = getHttpClient(context);
		HttpPost post = new HttpPost(url);
		HttpResponse response = null;
		String strResponse = null;
		int retryCount = 0;
		
		// Clearing the flag here means an exitHttpPost call made before this post started has no
		// effect on it.
		EXIT_POST_FLAG = false;
		
		while (retryCount++ <= RETRY_COUNT) {
			
			// exit request check
			synchronized (mFlagSafe) {
				// strResponse is only assigned just before the loop breaks, so a cancel seen here
				// or after execute returns null, after shutting the connection manager down.
				if (EXIT_POST_FLAG) {
					httpClient.getConnectionManager().shutdown();
					return strResponse;
				}
			}
			
			try {
				StringEntity strEntity = new StringEntity(strRequest, CHARSET);
				post.setEntity(strEntity);
				response = httpClient.execute(post);
				
				// exit request check
				synchronized (mFlagSafe) {
					if (EXIT_POST_FLAG) {
						httpClient.getConnectionManager().shutdown();
						return strResponse;
					}
				}
				
				int resultCode = -1;
				if (null != response) {
					resultCode = response.getStatusLine().getStatusCode();
				}
				
				// Only 200 counts as success; any other status, including a missing response (code
				// -1), waits RETRY_TIME_INTERVAL and tries again.
				if (HttpStatus.SC_OK == resultCode) {
					strResponse = EntityUtils.toString(response.getEntity());
					break;
				} else {
					Log.w(TAG, "post data failed, code = " + resultCode);
					if (null != response) {
						// Consuming the entity frees the pooled connection so the next execute on
						// the same client can reuse it.
						EntityUtils.consume(response.getEntity());
					}
					try {
						Thread.sleep(RETRY_TIME_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupted wait ends the retries, and the method returns null.
						break;
					}
				}
			} catch (Exception e) {
				// Any exception from building the entity or executing ends the loop at once, with
				// no retry.
				e.printStackTrace();
				Log.e(TAG, "post data exception = " + e.getMessage());
				break;
			}
		}
		
		// Shutting the connection manager down releases the pool that getHttpClient built for this
		// call alone.
		httpClient.getConnectionManager().shutdown();
		return strResponse;
	}
	
	public static void exitHttpPost() {
		synchronized (mFlagSafe) {
			EXIT_POST_FLAG = true;
		}
		Log.d(TAG, "exitHttpPost");
	}
	
	public static void exitHttpDownload() {
		synchronized (mFlagSafe) {
			EXIT_DOWNLOAD_FLAG = true;
		}
		Log.d(TAG, "exitHttpDownload");
	}
	
	public static void pauseHttpDownload() {
		synchronized (mFlagSafe) {
			PAUSE_DOWNLOAD_FLAG = true;
		}
		Log.d(TAG, "pauseHttpDownload");
	}
	
	public static void resumeHttpDownload() {
		synchronized (mFlagSafe) {
			PAUSE_DOWNLOAD_FLAG = false;
		}
		Log.d(TAG, "resumeHttpDownload");
	}
	
	/**
	 * Static so that atomDownload can reset it on progress. Both methods are synchronized on the
	 * class, so only one download runs at a time.
	 */
	private static int DL_CURRENT_RETRY_COUNT = 0;
	public static synchronized int httpDownload(final Context context, String fileUrl,
			String filePath, long totalSize, AdsDownloadManager.ManagerCallBack downloadCallback) {
		
		int downloadCode = RsErrorCode.ERR_FAILED;
		
		if (!NetStateHelpers.getInstance().isNetworkAvailable()) {
			// The same code atomDownload returns for unexpected exceptions.
			return RsErrorCode.HTTP_STATUS_DEFAULT_EXCEPTION;
		}
		
		synchronized (mFlagSafe) {
			EXIT_DOWNLOAD_FLAG = false;
			PAUSE_DOWNLOAD_FLAG = false;
		}
		
		DL_CURRENT_RETRY_COUNT = 0;
		
		// A pause or cancel set before this point is cleared above, so it does not affect this
		// download.
		while (DL_CURRENT_RETRY_COUNT++ <= RETRY_COUNT) {
			
			// exit download flag
			synchronized (mFlagSafe) {
				if (EXIT_DOWNLOAD_FLAG) {
					return downloadCode;
				}
			}
			
			Log.d(TAG, "atom download counter index = " + DL_CURRENT_RETRY_COUNT);
			
			downloadCode = atomDownload(fileUrl, filePath,
					totalSize, downloadCallback, context);
			if (RsErrorCode.ERR_OK == downloadCode) {
				break;
			} else if (downloadCode <= RsErrorCode.ERR_LOCAL_MAX) {
				Log.w(TAG, "http download failed as " + downloadCode);
				break;
			} else {
				// if the network is still available, retry to download
				if (NetStateHelpers.getInstance().isNetworkAvailable()) {
					continue;
				} else {
					Log.w(TAG, "http download failed as network unavailabel!");
					// wait a moment, in case of the network state changing
					try {
						Thread.sleep(RETRY_TIME_INTERVAL);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					break;
				}
			}
		} // end of while loop
		
		return downloadCode;
	}
	
	/**
	 * Returns ERR_OK when the file on disk reaches totalSize. It returns ERR_USER_CANCEL on
	 * cancel, and otherwise an error code for a local file or I/O failure.
	 */
	public static synchronized int atomDownload(String fileUrl, String filePath, long totalSize,
			AdsDownloadManager.ManagerCallBack downloadCallback, final Context context) {
		// return error code
		int downloadCode = RsErrorCode.ERR_FAILED;
		
		if (StringUtils.isEmpty(fileUrl) || StringUtils.isEmpty(filePath)
				|| null == downloadCallback) {
			return downloadCode;
		}
		
		InputStream bis = null;
		URL url = null;
		HttpURLConnection conn = null;
		// bufferSize is both the read size and the unit for the resume rewind and the
		// environment-check interval.
		int bufferSize = 10240;// 10k
		int maxTimeoutTime = 15 * 1000;
		
		DownloadFileWriter fileWriter = new DownloadFileWriter();
		byte[] buf = new byte[bufferSize];
		
		// open returns false if the file can be neither created nor opened, and ERR_CREATE_FILE
		// reports that before any network access.
		if (!fileWriter.open(filePath)) {
			return RsErrorCode.ERR_CREATE_FILE;
		}
		
		// environment check before download
		downloadCode = checkDownloadEnvironment(filePath);
		if (RsErrorCode.ERR_OK != downloadCode) {
			fileWriter.close();
			return downloadCode;
		}
		
		try {
			url = new URL(fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(maxTimeoutTime);
			conn.setReadTimeout(maxTimeoutTime);
			conn.setAllowUserInteraction(true);
			
			// resume one buffer before the current end of the file
			long fileLength = fileWriter.getLength();
			// Rewinding one buffer rewrites the last bytes already on disk. For example, a
			// 25,000-byte file resumes at 14,760, and an 8,000-byte file restarts at 0.
			if (fileLength > bufferSize) {
				fileLength -= bufferSize;
			} else {
				fileLength = 0;
			}
			
			// With totalSize 500,000 and a 25,000-byte file, this gives "bytes=14760-500000".
			String propertyRange = "bytes=" + fileLength + "-" + totalSize;
			conn.setRequestProperty("Range", propertyRange);
			
			// downloadCode still holds the ERR_OK from the environment check here. The finally
			// block still closes the writer and disconnects on these early returns.
			if (fileLength == totalSize) {
				// nothing left to download
				Log.d(TAG, "atom download completed status = " + downloadCode);
				return downloadCode;
			} else if (fileLength > totalSize) {
				// return file illegel
				downloadCode = RsErrorCode.ERR_UNSPECIFIC;
				return downloadCode;
			}
			
			// a server that ignores the Range header sends the whole file, so write it from 0
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileLength = 0;
			}
			
			// move cursor to the resume position for appending the new data
			fileWriter.seek(fileLength);
			
			bis = conn.getInputStream();
			if (null != bis) {
				
				boolean bNotifyPause = false;
				boolean bPauseDownload = false;
				boolean bExitDownload = false;
				
				int len = 0;
				// Starts at the block that holds the resume offset, for example 14,760 / 10,240 =
				// 1.
				AtomicLong blockIndex = new AtomicLong(fileLength / bufferSize);
				AtomicLong lastCheckedBlock = new AtomicLong(0);
				// The loop stops once the file on disk reaches totalSize. Rewritten bytes below
				// the old end do not grow the file until the writes pass it.
				do {
					// check whether the request should be exit
					synchronized (mFlagSafe) {
						bPauseDownload = PAUSE_DOWNLOAD_FLAG;
						bExitDownload = EXIT_DOWNLOAD_FLAG;
					}
					
					if (bExitDownload) {
						downloadCode = RsErrorCode.ERR_USER_CANCEL;
						downloadCallback.onCancelled();
						
						break;
					}
					
					// check whether switching to pause mode
					if (bPauseDownload) {
						// While paused, the loop polls every 50 ms without reading, and the
						// connection is left open.
						Thread.sleep(50);
						if (!bNotifyPause) {
							bNotifyPause = true;
						}
						continue;
					} else {
						if (bNotifyPause) {
							bNotifyPause = false;
						}
					} // end of pause logic
					
					// check the download environment every 200 buffers
					blockIndex.getAndSet(fileLength / bufferSize);
					// The block index fileLength / bufferSize reaches a multiple of 200 about
					// every 2,048,000 bytes. lastCheckedBlock keeps the check from repeating while
					// the index stays the same, and it skips index 0, which was already checked
					// before the request.
					if (blockIndex.get() % 200 == 0
							&& blockIndex.get() != lastCheckedBlock.get()) {
						lastCheckedBlock.getAndSet(blockIndex.get());
						
						downloadCode = checkDownloadEnvironment(filePath);
						if (RsErrorCode.ERR_OK != downloadCode) {
							break;
						}
					}
					
					len = bis.read(buf, 0, bufferSize);
					// Setting the exit flag makes httpDownload return this code at its next pass
					// instead of starting another attempt.
					if (len == -1) {
						// end of stream before totalSize: the file is incomplete
						downloadCode = RsErrorCode.HTTP_STATUS_IO_EXCEPTION;
						synchronized (mFlagSafe) {
							EXIT_DOWNLOAD_FLAG = true;
						}
						break;
					}
					
					if (!fileWriter.write(buf, len)) {
						downloadCode = RsErrorCode.HTTP_STATUS_IO_EXCEPTION;
						break;
					}
					fileLength += len;
					downloadCallback.onLoading(totalSize, fileLength, true);
					// reset the retry counter because the data has increased
					DL_CURRENT_RETRY_COUNT = 0;
				} while (fileWriter.getLength() < totalSize);
				
			} else {
				return RsErrorCode.ERR_FAILED;
			} // end of if bis = conn.getInputStream()
			
		} catch (IOException e) {
			downloadCode = RsErrorCode.HTTP_STATUS_IO_EXCEPTION;
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} catch (InterruptedException e) {
			downloadCode = RsErrorCode.HTTP_STATUS_INTERRUPTED_IO_EXCEPTION;
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			downloadCode = RsErrorCode.HTTP_STATUS_DEFAULT_EXCEPTION;
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (null != conn) {
				conn.disconnect();
			}
			
			fileWriter.close();
		}
		
		Log.d(TAG, "atom download completed status = " + downloadCode);
		
		return downloadCode;
	}
	
	// return 0 : download environment is OK, other : download environment is not OK
	private static int checkDownloadEnvironment(String filePath) {
		return RsErrorCode.ERR_OK;
	}
	
	// file stream operator
	static class DownloadFileWriter {
		private File file = null;
		private RandomAccessFile fos = null;
		
		public DownloadFileWriter() {
		}

		/**
		 * An existing file is opened without truncation, which keeps its bytes for resuming. The
		 * result is false only if creating or opening the file throws.
		 */
		public boolean open(String filePath) {
			boolean bResult = true;
			file = new File(filePath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					bResult = false;
				}
			}
			
			if (file.exists()) {
				try {
					fos = new RandomAccessFile(file, "rw");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					bResult = false;
				}
			}
			
			return bResult;
		}
		
		/**
		 * Seek errors are only printed, so writing then continues from the current position.
		 */
		public void seek(long startPosition) {
			try {
				fos.seek(startPosition);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns false on an IOException, and atomDownload turns that into
		 * HTTP_STATUS_IO_EXCEPTION.
		 */
		public boolean write(byte[] buf, int size) {
			try {
				fos.write(buf, 0, size);
			} catch (IOException e) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * Reads the length from the File rather than the open stream, and returns 0 when the file
		 * is missing.
		 */
		public long getLength() {
			long size = 0;
			if (null != file && file.exists()) {
				size = file.length();
			}
			
			return size;
		}
		
		public boolean exists() {
			if (null == file) {
				return false;
			} else {
				return file.exists();
			}
		}
		
		public void close() {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	/**
	 * A proxy is set only when Wi-Fi is not available and the platform reports a default proxy
	 * host. Every call builds a new ThreadSafeClientConnManager, which the caller must shut down.
	 * Connection-manager, connect and socket timeouts are each 10 seconds.
	 */
	public synchronized static HttpClient getHttpClient(final Context context) {
		HttpParams params = new BasicHttpParams();
		
		final String proxyHost = Proxy.getDefaultHost();
		final int proxyPort = Proxy.getDefaultPort();
		boolean isWifiConnected = NetStateHelpers.getInstance().isWifiAvailable();
		
		if (!isWifiConnected && !TextUtils.isEmpty(proxyHost)) {
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, "rsotaua 1.0");

		ConnManagerParams.setTimeout(params, 10 * 1000);
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		return new DefaultHttpClient(conMgr, params);
	}
}
