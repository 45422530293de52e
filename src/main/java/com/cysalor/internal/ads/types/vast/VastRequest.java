/*
 * Describes a GET request for a VAST tag URL with an empty body, sent through HttpClient by
 * VastTagFetcher. Headers ask for gzip, and decodeBody gunzips the response before the fetcher
 * returns it.
 */
package com.cysalor.internal.ads.types.vast;

import androidx.annotation.NonNull;

import com.cysalor.internal.ads.AdRequestSpec;
import com.cysalor.internal.ui.GzipUtils;
import com.cysalor.internal.device.NetworkHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

final class VastRequest implements AdRequestSpec {

	private final String url;

	public VastRequest(@NonNull String url) {
		this.url = url;
	}

	@NonNull
	@Override
	public final URL getUrl() throws MalformedURLException {
		// The URL string is only checked here, so a malformed tag throws MalformedURLException at
		// request time rather than in the constructor.
		return new URL(this.url);
	}

	@NonNull
	@Override
	public final String getHttpMethod() {
		return "GET";
	}

	@NonNull
	@Override
	public final byte[] getBody() {
		return new byte[0];
	}

	@NonNull
	@Override
	public final HashMap<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("User-Agent", NetworkHelper.getSystemUserAgent());
		headers.put("Charset-Agent", "UTF-8");
		headers.put("connection-Agent", "close");
		headers.put("Accept-Encoding", "gzip");
		return headers;
	}

	@NonNull
	@Override
	public final byte[] encodeBody(@NonNull byte[] body) {
		return body;
	}

	@NonNull
	@Override
	public final byte[] decodeBody(byte[] responseBody) {
		// Runs because the request advertises gzip in Accept-Encoding.
		return GzipUtils.gunzip(responseBody);
	}
}
