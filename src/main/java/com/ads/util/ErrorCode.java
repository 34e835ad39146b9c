/*
 * Integer status codes in groups: 0, 1 and -1 for success, failure and bad parameters; client
 * results from 1400, with 1410 and 1411 not defined; server results 1500 to 1502; HTTP-style
 * codes. The server and HTTP values are the same as in RsErrorCode, but failure here is 1, not -1.
 */
package com.ads.util;

/**
 * This class defines all the error codes.
 */
public class ErrorCode {
	/*
	 * defaults: 0 - success, 1 - failed, other values are all errors
	 */
	public static final int DEFAULT_SUCCESS = 0;
	public static final int DEFAULT_FAILED = 1;
	/**
	 * Negative, so it cannot collide with the success value 0 or the failure value 1.
	 */
	public static final int INVALID_PARAMS = -1;

	/*
	 * PPC Error Code Range: [1400,1499]
	 */
	public static final int STATUS_CLIENT_INSTALL_SUCCESS = 1400;
	public static final int STATUS_CLIENT_START_SUCCESS = 1401;
	public static final int STATUS_CLIENT_DOWNLOAD_SUCCESS = 1402;
	public static final int STATUS_CLIENT_FAILED = 1403;
	public static final int STATUS_CLIENT_FAILED_CANCEL_DOWNLOAD = 1404;
	public static final int STATUS_CLIENT_FAILED_DOWNLOAD = 1405;
	public static final int STATUS_CLIENT_UNSUPPORT = 1406;
	public static final int STATUS_CLIENT_MEM_LOW = 1407;
	public static final int STATUS_CLIENT_INSTALL_FAILED = 1408;
	public static final int STATUS_CLIENT_START_FAILED = 1409;
	// Launch By URL Success
	public static final int STATUS_CLIENT_LAUNCH_URL_SUCCESS = 1412;
	// UnInstall App Success
	public static final int STATUS_CLIENT_UNINSTALL_SUCCESS = 1413;

	/**
	 * These server codes lie outside the [1400,1499] range noted above.
	 */
	public static final int STATUS_SERVER_SUCCESS = 1500;
	public static final int STATUS_SERVER_DEVICE_NOT_MATCH = 1501;
	public static final int STATUS_SERVER_NOT_SUPPORT = 1502;

	/*
	 * Http Status Code Range: [200, 999]
	 */
	public static final int HTTP_STATUS_OK = 200;
	public static final int HTTP_STATUS_BAD_REQUEST = 400;
	public static final int HTTP_STATUS_NOT_FOUND = 404;
	public static final int HTTP_STATUS_INTERNAL_SERVER_ERROR = 500;
	/**
	 * Codes 900 to 905 are not real HTTP statuses. They label local socket, connection and I/O
	 * failures within the same integer range.
	 */
	public static final int HTTP_STATUS_SOCKET_TIMEOUT = 900;
	public static final int HTTP_STATUS_CONN_TIMEOUT = 901;
	public static final int HTTP_STATUS_INTERRUPTED_IO_EXCEPTION = 902;
	public static final int HTTP_STATUS_IO_EXCEPTION = 903;

	public static final int HTTP_STATUS_CONN_EXCEPTION = 904;
	public static final int HTTP_STATUS_DEFAULT_EXCEPTION = 905;
}
