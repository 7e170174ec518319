// Stands in for xUtils 2's HttpRequest: only its method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only POST exists here, whereas xUtils's HttpMethod also has GET, PUT, DELETE and others.
		 */
		POST
	}
}
