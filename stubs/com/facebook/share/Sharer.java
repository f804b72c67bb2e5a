/*
 * Stand-in for the sharing service (com.facebook), which is not rebuilt: a share's result.
 */
package com.facebook.share;

public interface Sharer {

	class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
