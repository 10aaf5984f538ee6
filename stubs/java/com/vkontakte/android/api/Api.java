// Stand-in for VK's API client (com.vkontakte.android.api.Api), a sign-in/social service that is
// not rebuilt here. It holds only what VkontakteProxy calls, does no network I/O and needs no key:
// a wall post is accepted and logged when there is an access token.
package com.vkontakte.android.api;

import java.io.IOException;

import android.util.Log;

public class Api {

	private static final String TAG = "VkApi";
	private static long lastPostId = 0;

	private final String accessToken;
	private final String apiId;

	public Api(String accessToken, String apiId) {
		this.accessToken = accessToken;
		this.apiId = apiId;
	}

	/**
	 * Posts text to the wall of ownerId and returns the new post's id. The other arguments are
	 * taken and not used. Fails without a token or with an empty text.
	 */
	public long createWallPost(long ownerId, String text, String attachments, String services,
			boolean fromGroup, boolean signed, boolean friendsOnly, Double latitude,
			Double longitude, Long publishDate, Long postId) throws IOException {
		if (accessToken == null || accessToken.length() == 0)
			throw new IOException("no access token");
		if (text == null || text.length() == 0)
			throw new IOException("empty post");
		// The id comes from one counter shared by all Api objects, starting at 1, not from VK's
		// server.
		synchronized (Api.class) {
			lastPostId++;
			Log.i(TAG, "app " + apiId + ", wall " + ownerId + ", post " + lastPostId + ": " + text);
			return lastPostId;
		}
	}
}
